package com.lannetia.kisamesajgo;

/**
 * Holds one group row of the new SMS list: its id, name and number of people, and whether it is
 * ticked.
 */
public class SMSModel implements General.Selectable {
	String _id;
	String _isim;
	String _kayit;
	boolean _selected;

	public SMSModel(String id, String isim, String kayit){
		this._id = id;
		this._isim = isim;
		this._kayit = kayit;
	}

	public String getId(){
		return this._id;
	}

	public String getIsim(){
		return this._isim;
	}

	public String getKayit(){
		return this._kayit;
	}

	public boolean isSelected(){
		return this._selected;
	}

	public void setSelected(boolean selected){
		this._selected = selected;
	}
}
