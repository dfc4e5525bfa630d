/*
 * Lists message groups stored through DatabaseHelper in a checkable list and starts MesajActivity
 * with the members of the checked groups. getList reads groups matching the text in myFilter on a
 * background AsyncTask and installs a new General.SmsAdapter. It runs on every onResume, so the
 * list reloads each time the screen returns to the front. The select button checks or clears every
 * row. The continue button joins the ids of checked groups into a comma-separated string, loads
 * their members with getGrupKisi and, if any are found, offers to pass them on.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SMSActivity extends Activity {
	
	ListView liste;
	Button btnChk;
	EditText myFilter;
	/**
	 * Static, so shared by every instance. getList replaces it, and the button handlers read it
	 * back from the list first.
	 */
	private static ArrayAdapter<SMSModel> adapter = null;
	/**
	 * Summary dialog kept in a field so its own button listeners can cancel it.
	 */
	ProgressDialog progressDialog2;
	/**
	 * Created in onCreate, before onResume first calls getList, and used by both the background
	 * loads and the continue press.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Acquired in onResume and released in onPause, so each acquire is matched.
	 */
	private PowerManager.WakeLock wl;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms);
		
		dbHelper = new DatabaseHelper(this);
		
		wl = General.wl(getApplicationContext());
		
		liste = (ListView) findViewById(R.id.liste);
		
		myFilter = (EditText) findViewById(R.id.kelime);
		// Each of the three callbacks calls getList, so one edit of the filter starts three
		// background loads.
		myFilter.addTextChangedListener( new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
        			final int before, final int count) {
        	        updateText();
        	    }

	        @Override
	        public void beforeTextChanged(final CharSequence s,
	        		final int start, final int count,
	        		final int after) {
	        		updateText();
	        }

	        @Override
	        public void afterTextChanged(final Editable s) {
	        		updateText();
	        }

	        private void updateText()
	        {
	        	getList();
	        }
	    });
		
		btnChk = (Button) findViewById(R.id.btnChk);
		btnChk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				adapter = (ArrayAdapter<SMSModel>) liste.getAdapter();
				
				// The label is the toggle state. The clear text means rows are unchecked and the
				// label returns to the select text; any other label checks every row and switches
				// to the clear text.
				if (btnChk.getText().toString().equals(getResources().getString(R.string.kaldirText))) {
					btnChk.setText(getResources().getString(R.string.secText));
					if(adapter != null)  {
						AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
							ProgressDialog mProgressDialog = null;
			                @Override
			                protected void onPreExecute() {
			                	mProgressDialog = ProgressDialog.show(SMSActivity.this, null, getResources().getString(R.string.loadingText), true);
			                }

			                @Override
			                protected String doInBackground(Void... params) {
			    	        	// Walks rows from last to first, setting each row's checkbox
			    	        	// through the view getView returns for that position.
			    	        	for (int i = adapter.getCount() - 1; i >= 0; i--) {
			    		            View view = adapter.getView(i, null, null);
			    		            CheckBox check = (CheckBox) view.findViewById(R.id.check);
			    		            
			    		            check.setChecked(false);
			    		        }
			    	        	
			                	return null;
			                }
	 
			                @Override
			                protected void onPostExecute(String cv) {
			                	if(mProgressDialog != null) {
			                		mProgressDialog.dismiss();
			                	}
			                	// Setting the same adapter again after notifying makes the list
			                	// rebuild its visible rows.
			                	adapter.notifyDataSetChanged();
								liste.setAdapter(adapter);	
								
								
			                }		
						};
						task.execute();
					}
				}
				else {
					btnChk.setText(getResources().getString(R.string.kaldirText));
					if(adapter != null)  {
						AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
							ProgressDialog mProgressDialog = null;
			                @Override
			                protected void onPreExecute() {
			                	mProgressDialog = ProgressDialog.show(SMSActivity.this, null, getResources().getString(R.string.loadingText), true);
			                }
	 
			                @Override
			                protected String doInBackground(Void... params) {
			    	        	// Same walk as in the clearing branch, but every checkbox is set
			    	        	// to checked.
			    	        	for (int i = adapter.getCount() - 1; i >= 0; i--) {
			    		            View view = adapter.getView(i, null, null);
			    		            CheckBox check = (CheckBox) view.findViewById(R.id.check);
			    		            check.setChecked(true);
			    		        }
			                	return null;
			                }
			 
			                @Override
			                protected void onPostExecute(String cv) {
			                	if(mProgressDialog != null) {
			                		mProgressDialog.dismiss();
			                	}
			                	adapter.notifyDataSetChanged();
				                liste.setAdapter(adapter); 
				                
			                }		
						};
						task.execute();
					}
				}
			}
		});

		Button btnDevam = (Button) findViewById(R.id.btnDevam);
		btnDevam.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				adapter = (ArrayAdapter<SMSModel>) liste.getAdapter();
				if(adapter != null)  {
					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
						ProgressDialog mProgressDialog = null;
						// Per-press state held by this task instance. gid collects checked ids,
						// while numbers and kisi are filled from the database and later read by
						// the continue button's listener.
						String gid = "";
						ArrayList<String> numbers;
						int kisi = 0;
						@Override
						protected void onPreExecute() {
							mProgressDialog = ProgressDialog.show(SMSActivity.this, null, getResources().getString(R.string.loadingText), true);
						}
						
						@Override
						protected String doInBackground(Void... params) {
							
							// Rows are visited last to first. If the checked rows carry ids 3 and
							// 7 in display order, gid becomes ",7,3".
							for (int i = adapter.getCount() - 1; i >= 0; i--) {
		    		            View view = adapter.getView(i, null, null);
		    		            CheckBox check = (CheckBox) view.findViewById(R.id.check);
		    		            TextView id = (TextView) adapter.getView(i, null, null).findViewById(R.id.id);
		    		            
		    		            if(check.isChecked()) {
		    		            	gid += "," + id.getText().toString().trim();
		    		            }
		    		        }
							return null;
						}
						
						@Override
		                protected void onPostExecute(String cv) {
		                	if(mProgressDialog != null) {
		                		mProgressDialog.dismiss();
		                	}
	                		// If nothing is checked, gid is empty, so no query is made and kisi
	                		// stays 0, which leads to the warning below.
	                		if(gid.length() > 0) {
	                			// drop the leading comma
	                			gid = gid.substring(1);
	                			// The member query runs here on the main thread after the loading
	                			// dialog has closed. Each row becomes "Isim|Telefon" and counts
	                			// once toward kisi.
	                			numbers = new ArrayList<String>();
	                			Cursor c = dbHelper.getGrupKisi(gid);
		                    	try{
		            	            if (c != null) {
		            	                if (c.getCount() > 0) {
		            		       		if (c.moveToFirst()) {
		            		       			do{
		            		       				String isim = c.getString(c.getColumnIndex("Isim"));
		            		       				String tel = c.getString(c.getColumnIndex("Telefon"));
	
		        		       					numbers.add(isim + "|" + tel);
		        		       					kisi +=1;
		            		       	   		} while(c.moveToNext());
		            		       		}
		            	                }
		            	            }
		                    	}
		                    	catch(Exception ex) {
		                    		// A partial list of recipients is not offered for sending.
		                    		Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_SHORT).show();
		                    		return;
		                    	}
		                    	finally {
		                    		if (c != null) { c.close(); }
		                    	}
	                		}
	    	        	// If no members were found, a one-button warning is shown. Otherwise the
	    	        	// count is formatted into the message, with continue and edit buttons.
	    	        	if(kisi==0) {
	    	        		progressDialog2 = new ProgressDialog(SMSActivity.this);
			    			progressDialog2.setMessage(getResources().getString(R.string.gonderuyariText));
			    			progressDialog2.setButton2(getResources().getString(R.string.tamamText), new DialogInterface.OnClickListener() {
				    			 public void onClick(DialogInterface dialog, int which) {
				    				 progressDialog2.cancel();
				    			 }
				    		 });
			    			progressDialog2.show();
	    	        	}
	    	        	else {
	    	        		progressDialog2 = new ProgressDialog(SMSActivity.this);
			    			progressDialog2.setMessage(String.format(getResources().getString(R.string.secilikisiText),String.valueOf(kisi)));
			    			progressDialog2.setButton(getResources().getString(R.string.devamText), new DialogInterface.OnClickListener() {
				    			 public void onClick(DialogInterface dialog, int which) {
				    				 // MesajActivity receives the count under "kisi" and the
				    				 // "name|phone" strings under "number", taken from this task's
				    				 // fields.
				    				 Intent i = new Intent(SMSActivity.this, MesajActivity.class);
				    				 Bundle b = new Bundle();
				    				 b.putInt("kisi",kisi);
				    				 b.putStringArrayList("number", numbers);
				    				 i.putExtras(b);
				    				 startActivity(i);
				    			 }
				    		 });
			    			// Edit only closes the summary and keeps the checks, so the selection
			    			// can be changed.
			    			progressDialog2.setButton2(getResources().getString(R.string.duzenleText), new DialogInterface.OnClickListener() {
			    				public void onClick(DialogInterface dialog, int which) {
			    					progressDialog2.cancel();
			    		        }
			    			});
			    			progressDialog2.show();
	    	        	}
		                }		
					};
					task.execute();
				}

		}});
		
		Button btnYenile = (Button) findViewById(R.id.btnYenile);
		btnYenile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads using whatever filter text is present; the filter is not cleared here.
				getList();
			}});
	}

	/**
	 * Clears the filter; the text watcher from onCreate then reloads the list.
	 */
	public void clearClick(View view) {
        myFilter.setText("");
    }
	
	/**
	 * Loads groups off the main thread and replaces the adapter when done. Every call starts its
	 * own task and loading dialog.
	 */
	private void getList()
	{
	    AsyncTask<Void, Void, List<SMSModel>> task = new AsyncTask<Void, Void, List<SMSModel>>() {
			ProgressDialog mProgressDialog = null;
               @Override
               protected void onPreExecute() {
               	mProgressDialog = ProgressDialog.show(SMSActivity.this, null, getResources().getString(R.string.loadingText), true);
               }

               @Override
               protected List<SMSModel> doInBackground(Void... params) {
               	
            	   List<SMSModel> list = new ArrayList<SMSModel>();

            	   	// The filter text is read on the background thread and passed to getAllDepts2
            	   	// as is. Each row gives an SMSModel of _id, GrupAdi and KayitSayisi; the count
            	   	// is read as an int and turned into text.
            	   	Cursor c = dbHelper.getAllDepts2(myFilter.getText().toString());
                	try{
        	            if (c != null) {
        	                if (c.getCount() > 0) {
        		       		if (c.moveToFirst()) {
        		       			do{
        		       				String id = c.getString(c.getColumnIndex("_id"));
        		       				String isim = c.getString(c.getColumnIndex("GrupAdi"));
        		       				String kayit = String.valueOf(c.getInt(c.getColumnIndex("KayitSayisi")));
        		       				SMSModel sm = new SMSModel(id, isim, kayit);
        		       				list.add(sm);
        		       	   		} while(c.moveToNext());
        		       		}
        	                }
        	            }
                	}
                	catch(final Exception ex) {
                		// A toast needs the main thread; this runs in the background.
                		runOnUiThread(new Runnable() { public void run() {
                			Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_SHORT).show();
                		}});
                	}
                	finally {
                		if (c != null) { c.close(); }
                	}
                	
            	// If reading a row throws, the groups read before it are still returned.
            	return list;

               }

               @Override
               protected void onPostExecute(List<SMSModel> cv) {
               	if(mProgressDialog != null) {
               		mProgressDialog.dismiss();
               	}
            	// A new list starts unchecked, so the toggle label is reset to the select text
            	// below.
            	adapter = new General.SmsAdapter(SMSActivity.this, cv);
                adapter.notifyDataSetChanged();
                liste.setAdapter(adapter);  
                btnChk.setText(getResources().getString(R.string.secText));
                
                
               }
		
	    };
	    task.execute();
	}
	
	@Override
	public void onBackPressed() {
		// Back is handed to General.exit; super is not called, so the default back handling does
		// not run.
		General.exit(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    wl.release();
	}
		
	@Override
	public void onResume() {
	   super.onResume();
	   // Loading here rather than in onCreate means both the first load and every later return to
	   // this screen show the current groups.
	   getList();
	   wl.acquire();
	}
}
