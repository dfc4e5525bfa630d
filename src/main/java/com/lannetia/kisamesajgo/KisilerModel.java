package com.lannetia.kisamesajgo;

/**
 * Holds one person row. As elsewhere in this code, "age" is the phone number and dept the group
 * id. _id stays 0 until SetID is called.
 */
public class KisilerModel {
	int _id;
	String _name;
	String _age;
	int _dept;

	public KisilerModel(String name, String age, int dept){
		this._name = name;
		this._age = age;
		this._dept = dept;
	}

	public int getID(){
		return this._id;
	}

	public void SetID(int ID){
		this._id = ID;
	}

	public String getName(){
		return this._name;
	}

	public String getAge(){
		return this._age;
	}

	public int getDept(){
		return this._dept;
	}
}
