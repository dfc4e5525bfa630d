package com.lannetia.kisamesajgo;

/**
 * Holds one person read from a text file and whether it is ticked.
 */
public class DosyaModel implements General.Selectable {
	String _isim;
	String _telefon;
	boolean _selected;

	public DosyaModel(String isim, String telefon){
		this._isim = isim;
		this._telefon = telefon;
	}

	public String getIsim(){
		return this._isim;
	}

	public String getTelefon(){
		return this._telefon;
	}

	public boolean isSelected(){
		return this._selected;
	}

	public void setSelected(boolean selected){
		this._selected = selected;
	}
}
