/*
 * Holds one report row's id, name, phone and date with a tick flag; it does not implement
 * General.Selectable, so CheckAdapter cannot list it.
 */
package com.lannetia.kisamesajgo;

/**
 * Holds one sent-SMS report row and whether it is ticked in the list.
 */
public class RaporlarModel {
	String _id;
	String _isim;
	String _telefon;
	String _tarih;
	boolean _selected;

	public RaporlarModel(String isim, String telefon, String tarih){
		// This form leaves the id null.
		this(null, isim, telefon, tarih);
	}

	public RaporlarModel(String id, String isim, String telefon, String tarih){
		this._id = id;
		this._isim = isim;
		this._telefon = telefon;
		this._tarih = tarih;
	}

	public String getId(){
		return this._id;
	}

	public String getIsim(){
		return this._isim;
	}

	public String getTelefon(){
		return this._telefon;
	}

	public String getTarih(){
		return this._tarih;
	}

	public boolean isSelected(){
		return this._selected;
	}

	public void setSelected(boolean selected){
		this._selected = selected;
	}
}
