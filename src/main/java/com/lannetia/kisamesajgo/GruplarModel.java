/*
 * Holds one group's row id and name; the id is set after construction, as the group grid's click
 * handler does.
 */
package com.lannetia.kisamesajgo;

public class GruplarModel {
	int _id;
	String _deptName;
	
	public GruplarModel(String deptName){
		this._deptName = deptName;
	}
	
	public int getID(){
		return this._id;
	}
	
	public void SetID(int ID){
		this._id = ID;
	}

	public String getDeptName(){
		return this._deptName;
	}
	
	public void setDeptName(String deptName){
		this._deptName = deptName;
	}
}
