/*
 * Keeps an SQLite database of three tables (Gruplar, Kisiler and Raporlar), a trigger and a join
 * view, and seeds three groups when the database is created. The other methods insert, count,
 * update, delete and query those tables. Several write methods open the database, run one
 * statement and close it. Query methods that return a Cursor leave it open, so the caller must
 * close it. Any change of the schema version passed to the constructor drops everything and
 * rebuilds it through onCreate, so stored rows do not survive an upgrade.
 */
package com.lannetia.kisamesajgo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Columns of Kisiler; colGrup holds the GrupID of a Gruplar row.
	 */
	static final String colKisiID = "KisiID";
	static final String colIsim = "Isim";
	static final String colTelefon = "Telefon";
	static final String colGrup = "Grup";
	
	static final String colGrupID = "GrupID";
	static final String colGrupAdi = "GrupAdi";
	/**
	 * Not a stored column: it is the alias given to the per-group count computed in both
	 * getAllDepts2 methods.
	 */
	static final String colKayitSayisi = "KayitSayisi";
	
	static final String colRaporID = "RaporID";
	/**
	 * Report columns use the same names as the Kisiler columns, so both tables have Isim and
	 * Telefon columns.
	 */
	static final String colRaporIsim = "Isim";
	static final String colRaporTelefon = "Telefon";
	static final String colRaporTarih = "Tarih";
	static final String dbName = "kisamesajgoDB";
	static final String tblKisiler = "Kisiler";
	static final String tblGruplar= "Gruplar";
	static final String tblRaporlar= "Raporlar";
	/**
	 * View joining Kisiler to Gruplar; its _id alias is what Android CursorAdapters need to bind
	 * rows.
	 */
	static final String viewEmps= "ViewEmps";
	
	Context context;

	public DatabaseHelper(Context context) {
		// Passing a number other than the stored version makes onUpgrade run, which drops every
		// table and its data.
		super(context, dbName, null, 33);
		this.context=context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Gruplar is created first because the Kisiler foreign key names it; since GrupID is
		// INTEGER PRIMARY KEY, an insert without it gets the next rowid.
		db.execSQL("CREATE TABLE "+tblGruplar+" ("+colGrupID+" INTEGER PRIMARY KEY , "+colGrupAdi+" TEXT)");
		db.execSQL("CREATE TABLE "+tblKisiler+" ("+colKisiID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+colIsim+" TEXT, "+colTelefon+" TEXT, "+colGrup+" INTEGER NOT NULL ," +
				         "FOREIGN KEY ("+colGrup+") REFERENCES "+tblGruplar+" ("+colGrupID+")" +
			 	            ");");
		db.execSQL("CREATE TRIGGER fk_empdept_deptid " +
			    " BEFORE INSERT "+
			    " ON "+tblKisiler+
			    " FOR EACH ROW BEGIN"+
			    " SELECT CASE WHEN ((SELECT "+colGrupID+" FROM "+tblGruplar+" WHERE "+colGrupID+"=new."+colGrup+" ) IS NULL)"+
			    " THEN RAISE (ABORT,'Foreign Key Violation') END;"+
			    "  END;");
		// Inner join, so a person whose group row is missing does not appear in the view.
		db.execSQL("CREATE VIEW "+viewEmps+" AS "+
			    "SELECT "+tblKisiler+"."+colKisiID+" AS _id, "+
			    tblKisiler+"."+colIsim+", "+tblKisiler+"."+colTelefon+", "+tblGruplar+"."+colGrupAdi+
			    " FROM "+tblKisiler+" JOIN "+tblGruplar+
			    " ON "+tblKisiler+"."+colGrup+" ="+tblGruplar+"."+colGrupID
			   );
		db.execSQL("CREATE TABLE "+tblRaporlar+" ("+colRaporID+" INTEGER PRIMARY KEY , "+colRaporIsim+" TEXT , "+colRaporTelefon+" TEXT, "+colRaporTarih+" TEXT )");
		InsertDepts(db);
	}
	/**
	 * Seeds groups 1, 2 and 3 with names from string resources in the locale active when the
	 * database is created; a later locale change does not rename them.
	 */
	void InsertDepts(SQLiteDatabase db)
	{
		ContentValues cv=new ContentValues();
		cv.put(colGrupID, 1);
		cv.put(colGrupAdi,context.getResources().getString(R.string.aileText));
		db.insert(tblGruplar,colGrupID,cv);
		
		ContentValues cv1=new ContentValues();
		cv1.put(colGrupID, 2);
		cv1.put(colGrupAdi,context.getResources().getString(R.string.arkadaslarText));
		db.insert(tblGruplar,colGrupID,cv1);
		
		ContentValues cv2=new ContentValues();
		cv2.put(colGrupID, 3);
		cv2.put(colGrupAdi,context.getResources().getString(R.string.kisilerimText));
		db.insert(tblGruplar,colGrupID,cv2);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The view is dropped too because CREATE VIEW in onCreate fails if it still exists;
		// dropping a table already removes its triggers in SQLite.
		db.execSQL("DROP TABLE IF EXISTS "+tblKisiler);
		db.execSQL("DROP TABLE IF EXISTS "+tblGruplar);
		db.execSQL("DROP TABLE IF EXISTS "+tblRaporlar);
		db.execSQL("DROP TRIGGER IF EXISTS dept_id_trigger");
		db.execSQL("DROP TRIGGER IF EXISTS dept_id_trigger22");
		db.execSQL("DROP TRIGGER IF EXISTS fk_empdept_deptid");
		db.execSQL("DROP VIEW IF EXISTS "+viewEmps);
		onCreate(db);
		
	}
	/**
	 * RaporID is left out, so SQLite assigns a fresh id to each report.
	 */
	void AddReport(RaporlarModel report)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		ContentValues cv=new ContentValues();

		cv.put(colRaporIsim, report.getIsim());
		cv.put(colRaporTelefon, report.getTelefon());
		cv.put(colRaporTarih, report.getTarih());

		db.insert(tblRaporlar, colRaporIsim, cv);
		db.close();
	}
	/**
	 * The value of emp.getAge() is stored in the Telefon column. If the trigger rejects the Grup
	 * value, insert returns -1 instead of throwing, and nothing reaches the caller.
	 */
	void AddEmployee(KisilerModel emp)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		ContentValues cv=new ContentValues();

		cv.put(colIsim, emp.getName());
		cv.put(colTelefon, emp.getAge());
		cv.put(colGrup, emp.getDept());
		db.insert(tblKisiler, colIsim,cv);
		db.close();
	}
	/**
	 * Only the name is set, so GrupID comes from the rowid; for example it is 4 when the three
	 * seeded groups are the only rows.
	 */
	void AddDept(GruplarModel dept)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put(colGrupAdi, dept.getDeptName());
		db.insert(tblGruplar, colGrupAdi, cv);
		db.close();
	}
	int getCount()
	{
	    // Counts distinct phone values, so the same number in two groups counts once.
	    String selectQuery = "Select DISTINCT "+ colTelefon +" from "+tblKisiler;
	    Cursor cur= this.getWritableDatabase().rawQuery(selectQuery, null);
		int x=cur.getCount();
		cur.close();
		return x;
		
	}
	int getDeptCount()
	{
		String selectQuery = "Select * from "+tblGruplar;
	    Cursor cur= this.getWritableDatabase().rawQuery(selectQuery, null);
		int x=cur.getCount();
		cur.close();
		return x;
		
	}
	int CountEmp(KisilerModel emp)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		// Matches rows with the same phone and group but another KisiID, so an edited row is not
		// counted against itself; 0 means there is no duplicate.
		String[] params={String.valueOf(emp.getAge()),String.valueOf(emp.getDept()),String.valueOf(emp.getID())};
		Cursor cur=db.rawQuery("Select * from "+tblKisiler+ " WHERE "+colTelefon+"=? AND "+colGrup+"=? AND "+colKisiID+"<>?",params);
		int x=cur.getCount();
		cur.close();
		return x;
	}
	int CountDeptEmp(GruplarModel dept)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		// Same rule for group names: another group with this name, excluding the group's own ID.
		String[] params={String.valueOf(dept.getDeptName()),String.valueOf(dept.getID())};
		Cursor cur=db.rawQuery("Select * from "+tblGruplar+ " WHERE "+colGrupAdi+"=? AND "+colGrupID+"<>?",params);
		int x=cur.getCount();
		cur.close();
		return x;
	}	
	Cursor getAllEmployees()
	{
		// COLLATE LOCALIZED binds only to Isim; group names sort with the default collation.
		String query = "SELECT " + colIsim + ", " +
			    colTelefon + ", " + colGrupAdi + " FROM " + viewEmps+" ORDER BY "+colGrupAdi+", "+colIsim+" COLLATE LOCALIZED ASC";
		Cursor cur=this.getWritableDatabase().rawQuery(query, null);
		return cur;

	}
	Cursor getAllDepts()
	{
		SQLiteDatabase db= this.getReadableDatabase();
		String query = "SELECT " + colGrupID + " as _id, " + colGrupAdi + " from " + tblGruplar+ " ORDER BY "+colGrupAdi+" COLLATE LOCALIZED ASC ";
		Cursor cur=db.rawQuery(query, new String[0]);
		return cur;
	}
	public String GetDept(int ID)
	{
		SQLiteDatabase db= this.getReadableDatabase();
		String[] params={String.valueOf(ID)};
		// If no group has this ID, moveToFirst returns false and getString throws; the finally
		// block still closes the cursor.
		Cursor c=db.rawQuery("SELECT "+colGrupAdi+" FROM "+tblGruplar+" WHERE "+colGrupID+"=?",params);
		try {
			c.moveToFirst();
			int index=c.getColumnIndex(colGrupAdi);
			return c.getString(index);
		} finally {
			c.close();
		}
	}
	public String GetDeptCount(int x)
	{
		SQLiteDatabase db= this.getWritableDatabase();

		String[] params={String.valueOf(x)};
		// GrupID is the primary key, so the result is "1" when the group exists and "0" otherwise.
		Cursor cur=db.rawQuery("Select * from "+tblGruplar+" WHERE "+colGrupID+"=?",params);
		int i=cur.getCount();
		cur.close();
		return String.valueOf(i);
	}
	
	public Cursor getEmpByDept(String Dept)
	{
		SQLiteDatabase db= this.getReadableDatabase();
		String[] columns={"_id",colIsim,colTelefon,colGrupAdi};
		// Matches on group name rather than id, so two groups with the same name are listed
		// together.
		Cursor c=db.query(viewEmps, columns, colGrupAdi+"=?", new String[] {Dept}, null, null, colIsim+" COLLATE LOCALIZED ASC ");
		return c;
	}
	public int GetDeptID(String Dept)
	{
		SQLiteDatabase db= this.getReadableDatabase();
		String[] columns={colGrupID +" as _id",colGrupAdi};
		Cursor c=db.query(tblGruplar, columns, colGrupAdi+"=?", new String[] {Dept}, null, null, null);
		// A name with no row leaves the cursor empty, and getInt throws; callers catch that.
		try {
			c.moveToFirst();
			return c.getInt(c.getColumnIndex("_id"));
		} finally {
			c.close();
		}
	}
	public int UpdateEmp(KisilerModel emp)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put(colIsim,emp.getName());
		cv.put(colTelefon, emp.getAge());
		cv.put(colGrup, emp.getDept());
		// Returns the number of rows changed, 0 when no KisiID matches. The insert trigger does
		// not fire here, so a new Grup value is written without the group check.
		return db.update(tblKisiler, cv, colKisiID+"=?", new String[] {String.valueOf(emp.getID())});
	}
	public void DeleteEmp(KisilerModel emp)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		db.delete(tblKisiler, colKisiID+"=?", new String[] {String.valueOf(emp.getID())});
		db.close();
	}
	public int UpdateDeptEmp(GruplarModel dept)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		ContentValues cv=new ContentValues();
		cv.put(colGrupAdi,dept.getDeptName());
		return db.update(tblGruplar, cv, colGrupID+"=?", new String[] {String.valueOf(dept.getID())});
	}
	public void DeleteDeptEmp(GruplarModel dept)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		// Removing the group's Kisiler rows as well means no person is left pointing at a missing
		// group, which would also vanish from ViewEmps.
		db.delete(tblGruplar, colGrupID+"=?", new String[] {String.valueOf(dept.getID())});
		db.delete(tblKisiler, colGrup+"=?", new String[] {String.valueOf(dept.getID())});
		db.close();
	}
	
	Cursor getAllDepts2()
	{
		SQLiteDatabase db= this.getReadableDatabase();
		// The correlated subquery counts the Kisiler rows of each group; for example, a group with
		// three people gets KayitSayisi 3, and an empty group gets 0.
		String query = "SELECT " + colGrupID + " as _id, " + colGrupAdi + ", (SELECT Count(*) FROM "+tblKisiler+ " WHERE "+tblGruplar+"."+colGrupID+"="+tblKisiler+"."+colGrup+") AS "+colKayitSayisi+" " +
		               "from " + tblGruplar+ " ORDER BY "+colGrupAdi+" COLLATE LOCALIZED ASC ";
		Cursor cur=db.rawQuery(query, new String[0]);
		return cur;
	}
	public void DeleteReport(ArrayList<String> ids)
	{
		SQLiteDatabase db= this.getWritableDatabase();
		for(int i=0;i<ids.size();i++)
		{
			// One delete per id; an id that matches no row changes nothing.
			db.delete(tblRaporlar, colRaporID+"=?", new String[] {String.valueOf(ids.get(i))});
		}
		db.close();
	}
	Cursor getReport()
	{
		SQLiteDatabase db= this.getReadableDatabase();
		String query = "SELECT " + colRaporID +" ,"+colRaporIsim + ", " +
			    colRaporTelefon + ", " + colRaporTarih + " " +
			    " from " + tblRaporlar+ " ORDER BY "+colRaporID;
		Cursor cur=db.rawQuery(query, new String[0]);
		return cur;
	}
	// Each entry is "name|phone"; returns counts t (total), e (inserted), m (duplicates)
	public ContentValues BulkInsert(ArrayList<String> arr,int deptID)
	{
		int toplam = 0;
		int eklenen = 0;
		int mukerrer = 0;
		SQLiteDatabase db= this.getWritableDatabase();
		// Each new row is inserted before the next entry is checked, so repeats within arr also
		// count as duplicates. For example, ["A|1","B|1","C|2"] on an empty group gives t=3, e=2,
		// m=1.
		for (int i = 0; i < arr.size(); i++) {
			// split takes a regex, hence the escaped pipe; an entry without a pipe has no s[1] and
			// throws ArrayIndexOutOfBoundsException.
			String s[] = arr.get(i).split("\\|");
		    String[] params={String.valueOf(deptID),String.valueOf(s[1])};
			Cursor cur=db.rawQuery("Select * from "+tblKisiler+ " WHERE "+colGrup+"=? AND "+colTelefon+"=?",params);
			int x=cur.getCount();
			cur.close();
			if (x == 0)
			{
				ContentValues cv=new ContentValues();
				cv.put(colIsim, s[0]);
				cv.put(colTelefon, s[1]);
				cv.put(colGrup,deptID);
				db.insert(tblKisiler, colIsim, cv);
				eklenen = eklenen + 1;
			}
			else
				mukerrer = mukerrer + 1;
			toplam = toplam + 1;
		}
		db.close();
		ContentValues cv=new ContentValues();
		cv.put("t", toplam);
		cv.put("e", eklenen);
		cv.put("m", mukerrer);
		return cv;
	}
	Cursor getAllDepts2(String kelime) {

		String where = "";
		String[] args = new String[0];
		// An empty kelime adds no WHERE clause and lists every group; otherwise names containing
		// kelime match, and any % or _ in kelime acts as a LIKE wildcard.
		if (kelime.length() > 0) {
			where = " WHERE (" + colGrupAdi + " LIKE ?) ";
			args = new String[] { "%" + kelime + "%" };
		}

		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT " + colGrupID + " as _id, " + colGrupAdi
				+ ", (SELECT Count(*) FROM " + tblKisiler + " WHERE "
				+ tblGruplar + "." + colGrupID + "=" + tblKisiler + "."
				+ colGrup + ") AS " + colKayitSayisi + " " + "from "
				+ tblGruplar + where + " ORDER BY " + colGrupAdi
				+ " COLLATE LOCALIZED ASC ";
		Cursor cur = db.rawQuery(query, args);
		return cur;
	}
	Cursor getGrupKisi(String ID) {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT DISTINCT " + colTelefon + "," + colIsim
				+ " from " + tblKisiler
				+ " WHERE "+colGrup+" IN (" + ID + ") ";
		Cursor cur = db.rawQuery(query, new String[0]);
		
		return cur;

	}
	public void DeleteAll()
	{
		SQLiteDatabase db= this.getWritableDatabase();
		// Reports are kept. Gruplar ends up empty, seeded groups included, so every insert into
		// Kisiler fails the trigger until a group is added.
		db.delete(tblGruplar, null, null);
		db.delete(tblKisiler, null, null);
		db.close();
	}
	

}
