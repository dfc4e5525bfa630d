/*
 * Shows the device's phone contacts in a checkable list and hands the checked ones on as
 * recipients. getList queries the contacts provider on a background AsyncTask, filtered by the
 * text in myFilter. It keeps only numbers that General.checkGSM accepts, drops repeats and
 * installs a new General.RehberAdapter on the list. The select button checks or clears every row.
 * The continue button gathers checked rows into the static numbers list as "name|number" strings
 * and counts them in kisi, before General.ShowRehberDialog is offered. A wake lock from General.wl
 * is acquired in onResume and released in onPause.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RehberActivity extends Activity {
	
	ListView liste;
	Button btnChk;
	EditText myFilter;
	/**
	 * Count of checked rows found by the last continue press. It is static, so every instance of
	 * this activity shares it, and it is reset to 0 at the start of each press.
	 */
	private static int kisi = 0;
	/**
	 * The list's current adapter, static like kisi. getList replaces it with a new one, and the
	 * button handlers read it back from the list before using it.
	 */
	private static ArrayAdapter<RehberModel> adapter = null;
	/**
	 * The summary dialog shown after the continue press, kept in a field so its own button
	 * listeners can cancel it.
	 */
	ProgressDialog progressDialog2;
	/**
	 * Recipients collected by the continue press as "name|number" strings, in last-to-first row
	 * order, and then passed to General.ShowRehberDialog.
	 */
	private static ArrayList<String> numbers;
	/**
	 * Obtained once in onCreate, acquired in onResume and released in onPause, so each acquire has
	 * a matching release.
	 */
	private PowerManager.WakeLock wl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rehber);
		
		wl = General.wl(getApplicationContext());
		
		liste = (ListView) findViewById(R.id.liste);
		
		// getList's background work reads myFilter, so it is found first.
		myFilter = (EditText) findViewById(R.id.kelime);
		getList();
		
		// Each of the three callbacks calls getList, so one edit of the filter starts three
		// separate background loads, and each installs its own adapter when it finishes.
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
				
				// The adapter is read back from the list rather than taken from the static field,
				// so the toggle works on the rows the list actually shows.
				adapter = (ArrayAdapter<RehberModel>) liste.getAdapter();
				
				// The button's label doubles as the toggle state. If it reads the clear text, rows
				// are unchecked and the label goes back to the select text; otherwise every row is
				// checked and the label switches to the clear text.
				if (btnChk.getText().toString().equals(getResources().getString(R.string.kaldirText))) {
					btnChk.setText(getResources().getString(R.string.secText));
					if(adapter != null)  {
						AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
							ProgressDialog mProgressDialog = null;
			                @Override
			                protected void onPreExecute() {
			                	mProgressDialog = ProgressDialog.show(RehberActivity.this, null, getResources().getString(R.string.loadingText), true);
			                }
	 
			                @Override
			                protected String doInBackground(Void... params) {
			    	        	// Walks the rows from last to first and sets each row's checkbox
			    	        	// through the view the adapter's getView returns for that
			    	        	// position.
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
			                	mProgressDialog = ProgressDialog.show(RehberActivity.this, null, getResources().getString(R.string.loadingText), true);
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
				// A fresh list and a zeroed count are set for every press, before the task starts,
				// so the background loop never adds to an earlier press's results.
				numbers = new ArrayList<String>();
				kisi = 0;
				adapter = (ArrayAdapter<RehberModel>) liste.getAdapter();
				if(adapter != null)  {
					AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
						ProgressDialog mProgressDialog = null;
						 @Override
			                protected void onPreExecute() {
			                	mProgressDialog = ProgressDialog.show(RehberActivity.this, null, getResources().getString(R.string.loadingText), true);
			                }

			                @Override
			                protected String doInBackground(Void... params) {
			                	
			                	// Rows are visited from last to first. With checked rows A, B and
			                	// C shown in that order, numbers ends as C, B, A and kisi is 3.
			                	for (int i = adapter.getCount() - 1; i >= 0; i--) {
			    		            View view = adapter.getView(i, null, null);
			    		            CheckBox check = (CheckBox) view.findViewById(R.id.check);
			    		            TextView name = (TextView) adapter.getView(i, null, null).findViewById(R.id.name);
			    		            TextView number = (TextView) adapter.getView(i, null, null).findViewById(R.id.number);
			    		            // Only checked rows are kept. Name and number are trimmed and
			    		            // joined with a pipe, and the same pair is published as "name
			    		            // (number)" to show progress.
			    		            if(check.isChecked()) {
				    		            String isim = name.getText().toString().trim();
				    		            String telefon = number.getText().toString().trim();
				    		            kisi +=1;
				    		            numbers.add(isim + "|" + telefon);
				    		            publishProgress(isim + " (" + telefon + ")");
			    		            }
			    		        }

			    	        	return null;
			                }

			                @Override
			                protected void onProgressUpdate(String... text) {
			                    // Runs on the main thread, so the loading dialog shows the most
			                    // recently collected contact.
			                    mProgressDialog.setMessage(text[0]);
			                }

			 
			                @Override
			                protected void onPostExecute(String cv) {
			                	if(mProgressDialog != null) {
			                		mProgressDialog.dismiss();
			                	}
			    	        	// With nothing checked, only a warning with a single button that
			    	        	// closes it is shown. Otherwise the message is formatted with the
			    	        	// count and offers continue or edit.
			    	        	if(kisi==0) {
			    	        		progressDialog2 = new ProgressDialog(RehberActivity.this);
					    			progressDialog2.setMessage(getResources().getString(R.string.raporuyariText));
					    			progressDialog2.setButton2(getResources().getString(R.string.tamamText), new DialogInterface.OnClickListener() {
						    			 public void onClick(DialogInterface dialog, int which) {
						    				 progressDialog2.cancel();
						    			 }
						    		 });
					    			progressDialog2.show();
			    	        	}
			    	        	else {
			    	        		progressDialog2 = new ProgressDialog(RehberActivity.this);
					    			progressDialog2.setMessage(String.format(getResources().getString(R.string.secilikisiText),String.valueOf(kisi)));
					    			progressDialog2.setButton(getResources().getString(R.string.devamText), new DialogInterface.OnClickListener() {
						    			 public void onClick(DialogInterface dialog, int which) {
						    				  try {
						    					  	// The dialog is built from the static numbers list
						    					  	// filled by the background loop. Any exception while
						    					  	// building or showing it goes to General.CatchError
						    					  	// with its text instead of propagating.
						    					  	AlertDialog diag = General.ShowRehberDialog(RehberActivity.this, numbers);
						    					    // The dismiss listener does nothing, so closing the
						    					    // recipient dialog leaves this screen as it was.
						    					    diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
						    					        @Override
						    					        public void onDismiss(DialogInterface dialog) {
						    					        	
						    					        }
						    					    });
						    					    diag.show();
						    				  }
						    				  catch (Exception ex) {
						    					  General.CatchError(RehberActivity.this, "Hata", ex.toString());
						    				  }
						    			 }
						    		 });
					    			// The edit button only closes the summary and leaves the
					    			// checks in place, so the selection can be changed and
					    			// continue pressed again.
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
				// Clearing the filter first makes the reload return all contacts rather than only
				// the matches.
				myFilter.setText("");
				getList();
			}});
	}

	/**
	 * Clears the filter; the text watcher registered in onCreate then reloads the list.
	 */
	public void clearClick(View view) {
        myFilter.setText("");
    }
	
	/**
	 * Loads contacts off the main thread and replaces the list's adapter when done. Each call
	 * starts its own task with its own loading dialog; earlier calls are not cancelled.
	 */
	private void getList()
	{
	    AsyncTask<Void, Void, List<RehberModel>> task = new AsyncTask<Void, Void, List<RehberModel>>() {
			ProgressDialog mProgressDialog = null;
               @Override
               protected void onPreExecute() {
               	mProgressDialog = ProgressDialog.show(RehberActivity.this, null, getResources().getString(R.string.loadingText), true);
               }

               @Override
               protected List<RehberModel> doInBackground(Void... params) {
               	
            	   List<RehberModel> list = new ArrayList<RehberModel>();

			       Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			       String[] projection = new String[] {
			    		   ContactsContract.Contacts.DISPLAY_NAME, Phone.NUMBER};
			       String filter = null;
			       String[] filterArgs = null;
			       // The filter text is read on the background thread when the query runs. An
			       // empty filter means no selection, so all phone rows are returned.
			       String kelime = myFilter.getText().toString();
			       if(kelime.length() > 0) {
			    	   // display_name and data1 are the column names behind DISPLAY_NAME and
			    	   // Phone.NUMBER. The text is wrapped in % on both sides, so typing 532
			    	   // matches any name or number containing 532.
			    	   filter = " (display_name LIKE ? OR data1 LIKE ?) ";
			    	   filterArgs = new String[] {"%"+kelime+"%", "%"+kelime+"%"};
			       }
			        // Sorted by display name in the device's locale collation. This order also
			        // decides which name is kept when a number repeats.
			        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
			        Cursor people = getContentResolver().query(uri, projection, filter, filterArgs, sortOrder);
			        // numbers already listed, to skip duplicates
			        Set<String> seenNumbers = new HashSet<String>();
			        try {
				        if (people != null) {
				        	try{
					            if (people.getCount() > 0) {
						       		if (people.moveToFirst()) {
						       			do{
						       				String name = people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						       				String tel = people.getString(people.getColumnIndex(Phone.NUMBER));
						       				// General.checkGSM either returns null, and the row is
						       				// dropped, or returns a string used both for display
						       				// and as the duplicate key. Two contacts whose numbers
						       				// give the same string appear once, under the name
						       				// sorted first.
						       				String uyumlu = General.checkGSM(tel);
						       				if(uyumlu != null) {
							       				if(!seenNumbers.contains(uyumlu)) {
							       					// The first constructor argument is left empty for
							       					// contacts.
							       					RehberModel rm = new RehberModel("", name, uyumlu);
								       				list.add(rm);
								       				seenNumbers.add(uyumlu);
							       				}
						       				}
						       	   		} while(people.moveToNext());
						       		}
					            }
				        	}
				        	catch(final Exception ex) {
				        		// A toast needs the main thread; this runs in the background.
				        		runOnUiThread(new Runnable() { public void run() {
				        			Toast.makeText(getBaseContext(), ex.toString(), Toast.LENGTH_SHORT).show();
				        		}});
				        	}
			            }
			        } finally {
			            if (people != null) { people.close(); }
			        }
			        // If reading a row throws, the rows read before it are still returned.
			        return list;

               }

               @Override
               protected void onPostExecute(List<RehberModel> cv) {
               	if(mProgressDialog != null) {
               		mProgressDialog.dismiss();
               	}
            	// onPostExecute runs on the main thread after onCreate has returned, so btnChk is
            	// already assigned here even on the first load started from onCreate.
            	adapter = new General.RehberAdapter(RehberActivity.this, cv);
                adapter.notifyDataSetChanged();
                liste.setAdapter(adapter);  
                // A new list starts unchecked, so the toggle label is reset to the select text.
                btnChk.setText(getResources().getString(R.string.secText));
               }
		
	    };
	    task.execute();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    wl.release();
	}
	
	@Override
	public void onResume() {
	   super.onResume();
	   wl.acquire();
	}	
}
