package com.lannetia.kisamesajgo;

/**
 * Holds one contact of the phone's address book and whether it is ticked.
 */
public class RehberModel implements General.Selectable {
	String _id;
	String _name;
	String _number;
	boolean _selected;

	public RehberModel(String id, String name, String number){
		this._id = id;
		this._name = name;
		this._number = number;
	}

	public String getName(){
		return this._name;
	}

	public String getNumber(){
		return this._number;
	}

	public boolean isSelected(){
		return this._selected;
	}

	public void setSelected(boolean selected){
		this._selected = selected;
	}
}
