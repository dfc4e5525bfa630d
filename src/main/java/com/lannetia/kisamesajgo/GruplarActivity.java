/*
 * Lists groups in a grid, each with a record count, and lets the user add or edit groups through
 * dialogs built by General. Each time the screen resumes, LoadGrid updates the count label and
 * then fetches a cursor on a background thread before it swaps the grid's adapter. The add and
 * edit dialogs both reload the grid when dismissed, so changes made in them show up right away. A
 * wake lock is obtained in onCreate, acquired in onResume and released in onPause.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class GruplarActivity extends Activity  {

	TextView txtEmps;
	/**
	 * Public and static, so other classes can reach the grid without a reference to this activity;
	 * it holds the view of whichever instance ran onCreate last.
	 */
	public static GridView grid;
	DatabaseHelper dbHelper;	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gruplar);

		wl = General.wl(getApplicationContext());
		
		dbHelper = new DatabaseHelper(this);
		
		txtEmps = (TextView)findViewById(R.id.txtEmps);
		grid = (GridView)findViewById(R.id.grid);

		try{
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	try
				{
		    		// The adapter item is the cursor already moved to the tapped row, so the name
		    		// is read from that row; id is the row's _id, which the cursor adapter
		    		// reports.
		    		SQLiteCursor cr = (SQLiteCursor)parent.getItemAtPosition(position);
					 
		    		String deptName = cr.getString(cr.getColumnIndex("GrupAdi"));
		    		
			    	GruplarModel dept = new GruplarModel(deptName);
			    	// The row id is narrowed from long to int to fit the model.
			    	dept.SetID((int)id);

				    AlertDialog diag = General.ShowEditDialog(GruplarActivity.this,dept);
				    // The grid reloads on any dismissal, whether the dialog saved a change or was
				    // cancelled.
				    diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							
							LoadGrid();
						}});
				    diag.show();  	
					
				}catch(Exception ex){ General.CatchError(GruplarActivity.this,getResources().getString(R.string.hataText),ex.toString());}
		    }
		});
		}catch(Exception ex){}

	}	

	public void LoadGrid()
	{
		try
		{
			// The count query runs on the UI thread, before the background load starts.
			txtEmps.setText(String.format(getResources().getString(R.string.grupsayisiText),String.valueOf(dbHelper.getDeptCount())));
			new AsyncTask<Void, Void, Cursor>() {

                ProgressDialog mProgressDialog = null;

                @Override
                protected void onPreExecute() {
                	mProgressDialog = ProgressDialog.show(GruplarActivity.this, null, getResources().getString(R.string.loadingText),
                            true);
                }

                @Override
                protected Cursor doInBackground(Void... v) {
            	// Only the query runs off the UI thread; the adapter is built back on it in
            	// onPostExecute.
            	return dbHelper.getAllDepts2();
                }

                @Override
                protected void onPostExecute(final Cursor c) {

                    if(mProgressDialog!=null){
                    	mProgressDialog.dismiss();
                    }
                    
                    // Each reload's cursor replaces the previous one, which is closed. The "from"
                    // column names pair up in order with the view ids below.
                    if (grid.getAdapter() != null) {
                    	Cursor old = ((SimpleCursorAdapter) grid.getAdapter()).getCursor();
                    	stopManagingCursor(old);
                    	old.close();
                    }
                    startManagingCursor(c);
                    String[] from = new String[] {"GrupAdi", "KayitSayisi" };
                	SimpleCursorAdapter sca = new SimpleCursorAdapter(GruplarActivity.this,R.layout.gruplargridrow, c, from,new int[] {R.id.colGrupAdi,R.id.colKayitSayisi } );
                	grid.setAdapter(sca);
                }
            }.execute();  
	    	
		}catch(Exception ex){ General.ShowEmpAddedAlert(GruplarActivity.this,getResources().getString(R.string.hataText),ex.toString(),getResources().getString(R.string.tamamText));}
	}
	
	public void btnGrupEkle_Click(View v) {
		try
		{
			AlertDialog diag = General.ShowDeptAddDialog(GruplarActivity.this);
			diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					
					LoadGrid();
				}});
			diag.show();
			
		}catch(Exception ex){ General.CatchError(GruplarActivity.this,getResources().getString(R.string.hataText),ex.toString());}
	
	}
	
	
	private PowerManager.WakeLock wl;
	@Override
	public void onPause() {
		super.onPause();
		// Releases the lock acquired in onResume, so each pause balances one resume.
		wl.release();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made elsewhere, such as groups created by a
		// restore on the settings tab.
		LoadGrid();
		wl.acquire();
	}	
	
	@Override
	public void onBackPressed() {
		General.exit(GruplarActivity.this);				
	}	
}
