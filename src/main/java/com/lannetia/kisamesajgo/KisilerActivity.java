/*
 * Shows contacts filtered by the group chosen in a spinner, and opens dialogs to add, edit or
 * import contacts, or a separate phone-book screen. On each resume, Load refreshes the count
 * label, refills the spinner, clears the grid and selects the spinner item that matches
 * General.deptID. The spinner listener then calls LoadGrid, which queries that group's contacts on
 * a background thread. Each dialog reloads the grid when dismissed, and a wake lock is held from
 * onResume until onPause.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

public class KisilerActivity extends Activity  {

	TextView txtEmps;
	public static GridView grid;
	Spinner spinDept1;
    DatabaseHelper dbHelper;
   
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kisiler);
		
		wl = General.wl(getApplicationContext());
        
        dbHelper = new DatabaseHelper(this);
        
		txtEmps = (TextView)findViewById(R.id.txtEmps);
		grid = (GridView)findViewById(R.id.grid);
		spinDept1 = (Spinner) findViewById(R.id.spinDept1);
		
		try{
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	try
				{
					// The item is the cursor moved to the tapped row. The group name column is
					// turned back into an id through GetDeptID, and id is the row's _id.
					SQLiteCursor cr = (SQLiteCursor)parent.getItemAtPosition(position);
					 
					String name = cr.getString(cr.getColumnIndex("Isim"));
					String age = cr.getString(cr.getColumnIndex("Telefon"));
					String Dept = cr.getString(cr.getColumnIndex("GrupAdi"));

			    	
			    	KisilerModel emp = new KisilerModel(name, age, dbHelper.GetDeptID(Dept));
			    	emp.SetID((int)id);
			    	
				    AlertDialog diag = General.ShowEditDialog(KisilerActivity.this,emp);
				    diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							
							LoadGrid();
						}});
				    diag.show(); 
					
				}catch(Exception ex){ General.CatchError(KisilerActivity.this,"Hata",ex.toString());}
		    }
		});
		}catch(Exception ex){}

	}	

	private void Load()
	{
		txtEmps.setText(String.format(getResources().getString(R.string.kisisayisiText),String.valueOf(dbHelper.getCount())));
		
		// The spinner is filled through General, which is given the parent activity, that is, the
		// tab activity that hosts this screen.
		General.ManageDeptSpinner(this.getParent(), spinDept1);
		
		// Clearing the adapter leaves the grid empty until the load triggered by the spinner
		// listener finishes.
		grid.setAdapter(null);
		int i=0;
		try
		{
			long id = 0;
			// The grid is loaded only from this listener, never directly from Load. It is set before the
			// selection below, which would otherwise go unreported and leave the grid empty.
			spinDept1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		        	LoadGrid();
		        }
		        public void onNothingSelected(AdapterView<?> arg0) {                
		        }
		    });		
			// Example: with General.deptID 7 and item ids [3, 7], the loop stops at i = 1 and
			// calls setSelection(1, true); if no id matches, no selection is made here.
			for (; i < spinDept1.getCount(); i++) {
				id = spinDept1.getItemIdAtPosition(i);
				if(id == General.deptID)
				{
					spinDept1.setSelection(i, true);
					break;
				}
			}
					
		}catch(Exception ex){ General.ShowEmpAddedAlert(KisilerActivity.this,getResources().getString(R.string.hataText),ex.toString(),getResources().getString(R.string.tamamText));}
	
	}
	
	public void LoadGrid()
	{
		try
		{
			
		    // With an empty spinner no query runs, and the grid stays as Load cleared it.
		    if(spinDept1.getCount() > 0) {
		    	
		    	// The group name is taken from the text shown in the selected item's view, not
		    	// from the adapter's data.
		    	TextView	txt =	(TextView)	spinDept1 .getSelectedView().findViewById (R.id.txtDeptName); 
                final String	Dept =	String. valueOf (txt .getText());       
		    	
        		new AsyncTask<Void, Void, Cursor>() {

                    ProgressDialog mProgressDialog = null;

                    @Override
                    protected void onPreExecute() {
                    	mProgressDialog = ProgressDialog.show(KisilerActivity.this, null, getResources().getString(R.string.loadingText),
                                true);
                    }

                    @Override
                    protected Cursor doInBackground(Void... v) {
                	return dbHelper.getEmpByDept(Dept);
                    }

                    @Override
                    protected void onPostExecute(final Cursor c) {

                        if(mProgressDialog!=null){
                        	mProgressDialog.dismiss();
                        }
		        
                        // The cursor is tied to the activity's lifecycle; earlier cursors from
                        // previous loads are not closed here.
                        startManagingCursor(c);
		                String[] from = new String[] {"Isim", "Telefon", "GrupAdi" };
		            	SimpleCursorAdapter sca = new SimpleCursorAdapter(KisilerActivity.this,R.layout.kisilergridrow, c, from,new int[] {R.id.colIsim,R.id.colTelefon,R.id.colGrup } );
		            	grid.setAdapter(sca);
                    }
                }.execute();
		    }
		}catch(Exception ex){ General.ShowEmpAddedAlert(this,getResources().getString(R.string.hataText),ex.toString(),getResources().getString(R.string.tamamText));}
	}
	
	
	public void btnKisiEkle_Click(View v) {
		try
		{
			AlertDialog diag = General.ShowAddDialog(KisilerActivity.this);
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					
					LoadGrid();
				}});
			diag.show();
			
		}catch(Exception ex){ General.CatchError(this,getResources().getString(R.string.hataText),ex.toString());}
	
	}
	
	public void btnRehber_Click(View v) {
		 
	    Intent intent = new Intent(getApplicationContext(), RehberActivity.class);
		startActivity(intent);
	
	}
	
	public void btnDosya_Click(View v) {
		try
		{
			AlertDialog diag = General.ShowFolderDialog(KisilerActivity.this);
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					
					LoadGrid();
				}});
			diag.show();
			
		}catch(Exception ex){ General.CatchError(this,getResources().getString(R.string.hataText),ex.toString());}
	
	}
	
	private PowerManager.WakeLock wl;
	@Override
	public void onPause() {
		super.onPause();
		wl.release();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Load runs on every resume, so the spinner and grid pick up groups and contacts changed
		// on other tabs.
		Load();		
		wl.acquire();
	}	
	
	@Override
	public void onBackPressed() {
		General.exit(KisilerActivity.this);				
	}	
}
