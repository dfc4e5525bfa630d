/*
 * Shows saved reports from the local database in a checkable list and lets the user select or
 * clear every row, delete the checked rows, or reload the list. getList reads the reports on a
 * background task and installs a fresh RaporAdapter, and it runs on each resume and after each
 * delete. Each row's checkbox writes its state into its RaporlarModel, so the select-all and
 * delete tasks work through the models rather than the visible rows. A wake lock is acquired on
 * resume and released on pause.
 */
package com.lannetia.kisamesajgo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ParserError")
public class RaporlarActivity extends Activity 
{

	ProgressDialog progressDialog2;
	
	ListView liste;
	Button btnChk;
	
	DatabaseHelper dbHelper;
	/**
	 * Shared by the click handlers and getList; it is replaced on every reload and re-read from
	 * the ListView before each bulk action.
	 */
	private static ArrayAdapter<RaporlarModel> adapter;

	/**
	 * Acquired in onResume and released in onPause, so each acquire is paired with the next
	 * release.
	 */
	private PowerManager.WakeLock wl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.rapor);
		
		wl = General.wl(getApplicationContext());
		
		dbHelper = new DatabaseHelper(this);
		
		liste = (ListView)findViewById(R.id.liste);
		
		btnChk = (Button) findViewById(R.id.btnChk);
		btnChk.setOnClickListener(new View.OnClickListener() 
		{
	
			public void onClick(View arg0) 
			{
				
				// Re-read from the ListView so the handler acts on the adapter getList installed
				// most recently, or skips the work if none is set yet.
				adapter = (ArrayAdapter<RaporlarModel>)liste.getAdapter();

				// The button label tells whether the next click selects or clears all rows
				if(btnChk.getText().toString().equals(getResources().getString(R.string.kaldirText)))
				{
					
					// The label is switched before the task runs and even when there is no
					// adapter, so the button flips on every click.
					btnChk.setText(getResources().getString(R.string.secText));
					
					if (RaporlarActivity.adapter != null) 
			        {
						new AsyncTask<Void, Void, String>()
				        {
				        	ProgressDialog mProgressDialog = null;
					        
					         @Override
							protected void onPreExecute() {
					            mProgressDialog = ProgressDialog.show(RaporlarActivity.this, null, getResources().getString(R.string.loadingText),true);
					        }

					         @Override
					        protected String doInBackground(Void... voids) 
					        {
					        	// Each call inflates a new row bound to position i. Checking or
					        	// clearing that row's checkbox fires its listener, which stores
					        	// the new state in the row's RaporlarModel.
					        	for (int i = RaporlarActivity.adapter.getCount()-1; i >=0 ; i--) 
						        {
					        		CheckBox chk = (CheckBox) RaporlarActivity.adapter.getView(i, null, null).findViewById(R.id.check);
					        		
					        		chk.setChecked(false);
						        }
					        	
					        	return null;
					        }
					        
					        @Override
					        protected void onPostExecute(String cv) 
					        {
					            if (mProgressDialog != null)
					            {
					            	mProgressDialog.dismiss();
					            }

					            // Setting the adapter again rebinds every visible row from the
					            // models, so the screen shows the states the loop stored.
					            RaporlarActivity.adapter.notifyDataSetChanged();
								liste.setAdapter(RaporlarActivity.adapter);
					        }
					    }.execute();
			        }
				}
				else
				{
					btnChk.setText(getResources().getString(R.string.kaldirText));
					
					if (RaporlarActivity.adapter != null) 
			        {
						new AsyncTask<Void, Void, String>()
				        {
				        	ProgressDialog mProgressDialog = null;
					        
					         @Override
							protected void onPreExecute() {
					            mProgressDialog = ProgressDialog.show(RaporlarActivity.this, null, getResources().getString(R.string.loadingText),true);
					        }

					         @Override
					        protected String doInBackground(Void... voids) 
					        {
					        	for (int i = RaporlarActivity.adapter.getCount()-1; i >=0 ; i--) 
						        {
					        		CheckBox chk = (CheckBox) RaporlarActivity.adapter.getView(i, null, null).findViewById(R.id.check);
					        		
					        		// Same pass as the clear branch, but it marks every model as
					        		// selected.
					        		chk.setChecked(true);
						        }
					        	
					        	return null;
					        }
					        
					        @Override
					        protected void onPostExecute(String cv) 
					        {
					            if (mProgressDialog != null)
					            {
					            	mProgressDialog.dismiss();
					            }

					            RaporlarActivity.adapter.notifyDataSetChanged();
								liste.setAdapter(RaporlarActivity.adapter);
					        }
					    }.execute();
			        }
				}
			}
			
		});
		
		Button btnSil = (Button) findViewById(R.id.btnSil);
		btnSil.setOnClickListener(new View.OnClickListener() 
		{
	
			@SuppressLint("ParserError")
			public void onClick(View arg0) 
			{
				
				adapter = (ArrayAdapter<RaporlarModel>)liste.getAdapter();
				
				if (adapter != null) 
				{
					new AsyncTask<Void, Void, String>()
			        {
        				ProgressDialog mProgressDialog = null;
				        // Counts the checked rows; zero decides between the warning dialog and the
				        // delete.
				        int kayit = 0;
				        ArrayList<String> ids = new ArrayList<String>();
        				
        				@Override
						protected void onPreExecute() {
        					mProgressDialog = ProgressDialog.show(RaporlarActivity.this, null, getResources().getString(R.string.loadingText),true);
				        }
        				
	        			@Override
				       protected String doInBackground(Void... voids) 
				       {
        					for (int i = adapter.getCount()-1; i >=0 ; i--) 
					        {
				        		// The checkbox state comes from the model's isSelected value,
				        		// applied in getView, so rows scrolled out of view are counted as
				        		// well. getView is called twice here, giving two separate rows for
				        		// the same position.
				        		CheckBox chk = (CheckBox) adapter.getView(i, null, null).findViewById(R.id.check);
				        		TextView id = (TextView) adapter.getView(i, null, null).findViewById(R.id.id);
				        		
				        		if(chk.isChecked())
				        		{
				        			kayit++;
				        			
				        			// The loop runs from the last position down, so with rows 0
				        			// and 2 checked, ids holds row 2's id and then row 0's, and
				        			// kayit ends at 2.
				        			ids.add(id.getText().toString().trim());
				        		}
					        }
        					
        					return null;
				        }
				        
				       @Override
				       protected void onPostExecute(String cv) 
				       {
				            if (mProgressDialog != null)
				            {
				            	mProgressDialog.dismiss();
				            }
				            
        					// With nothing checked, a dialog with the warning text and an OK
        					// button that cancels it is shown, and nothing is deleted.
        					if(kayit == 0)
    					   	{
					            progressDialog2 = new ProgressDialog(RaporlarActivity.this);
					            progressDialog2.setMessage(getResources().getString(R.string.raporuyariText));
					            progressDialog2.setButton2(getResources().getString(R.string.tamamText), new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which)
						            {	
						            	progressDialog2.cancel();
						            }});
					            progressDialog2.show();
    					   	}
    					   	else
    					   	{
    						   // Uses the trimmed id texts from the rows' id fields as the keys of
    						   // the reports to delete.
    						   dbHelper.DeleteReport(ids);

    						   // Reloads so the list and the select button label match the
    						   // database after the delete.
    						   getList();
    						   
    						   Toast.makeText(getBaseContext(), getResources().getString(R.string.raporsilindiText), Toast.LENGTH_SHORT).show();
    					   	}
				        }
				    }.execute();
				}
				
			}
			
		});
		
		Button btnYenile = (Button) findViewById(R.id.btnYenile);
		btnYenile.setOnClickListener(new View.OnClickListener() 
		{
	
			public void onClick(View arg0) 
			{
				getList();
			}
			
		});
	}
	
	private void getList()
	{
		new AsyncTask<Void, Void, List<RaporlarModel>>()
        {
        	ProgressDialog mProgressDialog = null;
	        
	         @Override
			protected void onPreExecute() {
	            mProgressDialog = ProgressDialog.show(RaporlarActivity.this, null, getResources().getString(R.string.loadingText),true);
	        }

	         @Override
	        protected List<RaporlarModel> doInBackground(Void... voids) {
	            
	        	List<RaporlarModel> list = new ArrayList<RaporlarModel>();
					
		    	Cursor cursor=dbHelper.getReport();
				
		        try 
		        {
				    // An empty or missing cursor leaves the list empty, so an empty adapter is
				    // still installed.
				    if (cursor!=null && cursor.getCount()>0)
				    {
				    	if (cursor.moveToFirst())
				    		do 
				    		{
				                // Columns are looked up by name on each row; the model takes the
				                // id, name, phone and date in that order.
				                list.add(new RaporlarModel(cursor.getString(cursor.getColumnIndex("RaporID")),
		        						cursor.getString(cursor.getColumnIndex("Isim")),
		        						cursor.getString(cursor.getColumnIndex("Telefon")),
		        						cursor.getString(cursor.getColumnIndex("Tarih"))));
				    	}
				    	while (cursor.moveToNext());
				    }
				 }
				 catch (Exception e) 
				 {
					 Toast.makeText(getBaseContext(), e.toString(), Toast.LENGTH_SHORT).show();
				 }
				 finally 
				 {
				    // Closed whether the read finished or threw.
				    if (cursor!=null) 
				    	cursor.close();
				 }
	        	
	            return list;
	        }
	        
	        @Override
	        protected void onPostExecute(List<RaporlarModel> list) 
	        {
	            if (mProgressDialog != null)
	            {
	            	mProgressDialog.dismiss();
	            }
	            
             	// A new adapter over newly built models replaces the old one.
             	adapter = new RaporAdapter(RaporlarActivity.this, list);
             	
        		adapter.notifyDataSetChanged();
                
                liste.setAdapter(adapter);
                
                // Resets the toggle to its select label, because the rows of the new adapter come
                // from newly built models.
                btnChk.setText(getResources().getString(R.string.secText));
	        }
	    }.execute();
    }
	
	/**
	 * Binds each RaporlarModel to a row layout with id, name, phone and date texts and a checkbox,
	 * and keeps each checkbox's checked state in sync with its model's selected flag.
	 */
	private class RaporAdapter extends ArrayAdapter<RaporlarModel>
	{
		 private final Activity context;
		 private final List<RaporlarModel> list;

		 public RaporAdapter(Activity context, List<RaporlarModel> list) {
		           super(context, R.layout.rowbuttonlayout2, list);
		           this.context = context;
		           this.list = list;
		 }
		 /**
		  * Caches the row's child views in the row's tag so recycled rows skip the lookups.
		  */
		 private class ViewHolder 
		 {
		     protected TextView id;
		     protected TextView isim;
		     protected TextView telefon;
		     protected TextView tarih;
		     protected CheckBox checkbox;
		 }

		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) 
		 {

			View view = null;
             
			if (convertView == null) 
			{
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.rowbuttonlayout2, null);

                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.id = (TextView) view.findViewById(R.id.id);
                viewHolder.isim = (TextView) view.findViewById(R.id.isim);
                viewHolder.telefon = (TextView) view.findViewById(R.id.telefon);
                viewHolder.tarih = (TextView) view.findViewById(R.id.tarih);
                viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
                viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                     @Override
                     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                         // The checkbox tag holds the model of the position the row currently
                         // shows, so a recycled row updates the right model.
                         RaporlarModel element = (RaporlarModel) viewHolder.checkbox.getTag();

                         element.setSelected(buttonView.isChecked());
                     }
                });

                view.setTag(viewHolder);
                // The tag is set before the checkbox is set from the model. Because of that, when
                // setChecked fires the listener it writes a model's own value back to that same
                // model.
                viewHolder.checkbox.setTag(list.get(position));
			} 
			else 
			{
				view = convertView;
				((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
			}

            ViewHolder holder = (ViewHolder) view.getTag();
            holder.id.setText(list.get(position).getId());
            holder.isim.setText(list.get(position).getIsim());
            holder.telefon.setText(list.get(position).getTelefon());
            holder.tarih.setText(list.get(position).getTarih());
            // This runs after the tag update in both branches. If the order were reversed, a
            // recycled row would copy the new position's state into the model it showed before.
            holder.checkbox.setChecked(list.get(position).isSelected());

            return view;
		 }
	}

	@Override
    public void onPause()
    {
        super.onPause();

        // Releases the lock taken in onResume.
        wl.release();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();

    	// Reloads on every return to the screen, which also resets the select button label.
    	getList();
    	
    	wl.acquire();
    }
    
    @Override
    public void onBackPressed() 
    {
		// Back is handed to General.exit instead of the default activity finish.
		General.exit(RaporlarActivity.this);
    }
}
