package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HakkindaActivity extends Activity {
	
	LinearLayout l;
	TextView t;
	DatabaseHelper dbHelper;
	General.FileCache fileCache;
	/**
	 * These four fields are first set in control, and backupCheckBoxClick uses the editor, so
	 * control has to run first; onResume makes sure it does.
	 */
	private CheckBox backupCheckBox;
	private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private Boolean saveLogin;
	
	@Override 
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig); 
        // Only landscape and portrait are handled; any other orientation value leaves visibility
        // unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ 
            t.setVisibility(TextView.GONE);
            l.setVisibility(LinearLayout.GONE);
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){ 
            t.setVisibility(TextView.VISIBLE);
            l.setVisibility(LinearLayout.VISIBLE);
        } 
    } 
	
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);

    wl = General.wl(getApplicationContext());
    
    dbHelper = new DatabaseHelper(this);
    
    // The backup is the file "db" in the cache named "backup"; control and restore both read that
    // same file.
    fileCache = new General.FileCache(HakkindaActivity.this, "backup");
    
    l = (LinearLayout)findViewById(R.id.linearLayout02);
	t = (TextView)findViewById(R.id.title);
	
    TextView versionName = (TextView)findViewById(R.id.versionName);
	versionName.setText(getVersionName());
	
	String copyright = getResources().getString(R.string.copyrightText);
	SimpleDateFormat sFormat = new SimpleDateFormat("yyyy");
	String yil = sFormat.format(new Date());  
	copyright = String.format(copyright, yil);
	
	TextView copyrightText = (TextView)findViewById(R.id.copyright);
    copyrightText.setText(copyright);

    // Applies the same visibility rule as onConfigurationChanged, once, for the orientation the
    // screen starts in.
    Configuration config = getResources().getConfiguration(); 
    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
    	t.setVisibility(TextView.GONE);
        l.setVisibility(LinearLayout.GONE);
    }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){ 
    	t.setVisibility(TextView.VISIBLE);
        l.setVisibility(LinearLayout.VISIBLE);
    } 
    
    // These views are looked up here and used later by control, which runs from onResume after
    // onCreate.
    backup = (Button)findViewById(R.id.backup);
    restore = (Button)findViewById(R.id.restore);
    backupDate = (TextView)findViewById(R.id.backupDate);
    
	}
	
	Button backup;
	Button restore;
	TextView backupDate;

	
	/**
	 * Called from onResume and after each backup, so the date label and the restore button always
	 * match whether the backup file currently exists.
	 */
	private void control(){
		File f = fileCache.getFile("db");

	    if(f.exists())
	    {	    	
	    	// lastModified gives milliseconds since the epoch, shown with the full month name and
	    	// the time down to seconds.
	    	Long lastmodified = f.lastModified();
    		
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");	    	
    		
    		backupDate.setText(getResources().getString(R.string.backupDateText) + " " + sdf.format(new Date(lastmodified)));
	        restore.setVisibility(Button.VISIBLE);
	    }
	    else
	    {
	        // Without a backup file there is nothing to restore, so the button is hidden.
	        restore.setVisibility(Button.GONE);
	    }
	    
	    backupCheckBox = (CheckBox) findViewById(R.id.backupCheckBox);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        // The box is only ever checked here; a false or missing preference leaves it in whatever
        // state it already had.
        if (saveLogin == true) {
        	backupCheckBox.setChecked(true);
	    }
	    	    
	}
	
	private String getVersionName()
	{
		// This is returned as the version text if the package lookup fails.
		String versionName = "??";
		try {
		    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionName = pi.versionName;
		    
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionName;
	}
	
	public void rateClick(View v){         
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens this app's own store page through a market: URI built from the package name.
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		startActivity(intent);       
	}
	public void otherClick(View v){         
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens a store search for apps by the publisher named in the query.
		intent.setData(Uri.parse("market://search?q=pub:SampleStudio"));
		startActivity(intent);       
	}
	
	public void backupClick(final View v){   
		
		// A ProgressDialog is used as a yes/cancel prompt: the first button only cancels, and the
		// second cancels the prompt and then backs up.
		final ProgressDialog	progressDialog2	=	new	ProgressDialog (this);
				         
		progressDialog2 .setMessage (Html.fromHtml(getResources().getString(R.string.backupText01)));                        
		progressDialog2 .setButton(	getResources().getString(R.string.vazgecText),	new	DialogInterface.OnClickListener()	{ 
		                           public	void	onClick	(DialogInterface	dialog,	int	which) 
                          { 
                                 progressDialog2.cancel ();                             
                          } 
		 } ); 
		progressDialog2 .setButton2(	getResources().getString(R.string.yesText),	new	DialogInterface.OnClickListener() {
                              public		void	onClick	(DialogInterface	dialog,	int	which) 
                                 { 
                                	 progressDialog2.cancel ();
                                	
                                	 // The backup runs on the UI thread; control follows it so
                                	 // that the date and the restore button reflect the new file.
                                	 General.Yedekle(HakkindaActivity.this);
                                	 
                                	 control();
                                 }
		} ); 
		progressDialog2 .show (); 

		
	}
		
	public void restoreClick(final View v){ 
		// Same two-button prompt as backupClick; only the confirm button starts the restore task.
		final ProgressDialog	progressDialog2	=	new	ProgressDialog (this);
		progressDialog2 .setMessage (Html.fromHtml(getResources().getString(R.string.restoreText01)));                        
		progressDialog2 .setButton(	getResources().getString(R.string.vazgecText),	new	DialogInterface.OnClickListener()	{ 
		                           public	void	onClick	(DialogInterface	dialog,	int	which) 
                         { 
                                progressDialog2.cancel ();                             
                         } 
		} ); 
		progressDialog2 .setButton2(	getResources().getString(R.string.yesText),	new	DialogInterface.OnClickListener() {
                             public		void	onClick	(DialogInterface	dialog,	int	which) 
                                { 
                               	 progressDialog2.cancel ();
                               		                             
                               	new AsyncTask<Void, String, String>() {

                                   ProgressDialog mProgressDialog = null;

                                   @Override
                                   protected void onPreExecute() {
                                   	mProgressDialog = ProgressDialog.show(HakkindaActivity.this, null, getResources().getString(R.string.loadingText),
                                               true);
                                   }

                                   @Override
                                   protected String doInBackground(Void... v) {
               				    	
               				    	File f = fileCache.getFile("db");
               				    	 
               				    	try {
               				    		
               				    		// All existing data is deleted before the file is read, so
               				    		// restored rows replace the current contacts and groups
               				    		// instead of merging with them.
               				    		dbHelper.DeleteAll();
               				    		
               				    		BufferedReader in = new BufferedReader(new FileReader(f));
               				    		String str;
               				    		while((str = in.readLine()) != null)
               				    		{    		 			    			
               				    			// each line: name \t phone \t group
               				    			String[] t = str.split("\t");
               							
               				    			// Worked example: the line "A\t5\tG" gives name "A",
               				    			// phone "5" and group "G", and the progress text "G -
               				    			// A (5)".
               				    			String isim = t[0];
               				    			String telefon = t[1];
               				    			String grup = t[2];
               				                   			                  			                    			
               				    			// The text reaches onProgressUpdate on the UI thread,
               				    			// which replaces the dialog message with it.
               				    			this.publishProgress(grup + " - " + isim + " (" + telefon +")");
               				                    			
               				    			// An id of 0 means the group was not found, and a
               				    			// lookup exception is treated the same way. The group
               				    			// is then added and looked up again, so the new row's
               				    			// id is used.
               				    			int g = 0;  			                    			
               				    			try { g = dbHelper.GetDeptID(grup);} 
               				    			catch(Exception ex){}                      				   
               				                    			
               				    			if(g == 0){
               				    				dbHelper.AddDept(new GruplarModel(grup));      					
               				    				g = dbHelper.GetDeptID(grup);                    					
               				    			}   
               				               			                   			                    			
               				    			KisilerModel emp = new KisilerModel(isim, telefon, g);                  				                    			                 				                    			                  	               	                    			                 
               				    			// A contact is added only when CountEmp finds no
               				    			// match, so repeated lines in the file produce one
               				    			// contact.
               				    			int k = dbHelper.CountEmp(emp);   				                    			
               				    			if(k == 0){
               				    				dbHelper.AddEmployee(emp);
               				    			} 
               				    		}
               				    		
               				    		in.close();
               				   
               				    	} catch (IOException ex) {ex.toString();}
               				    				 
               					// The result is unused; onPostExecute ignores it.
               					return null;
                                   }

                                   protected void onProgressUpdate(String... values) {
                                   	mProgressDialog.setMessage(values[0]);
                                   }
                                   
                                   @Override
                                   protected void onPostExecute(String result) {
               				    			
               							if(mProgressDialog!=null){
               								mProgressDialog.dismiss();
               								}
               							// The same toast appears whether or not the file was read.
               							Toast.makeText(getBaseContext(), getResources().getString(R.string.restoreText02), 
	               			           		 Toast.LENGTH_SHORT).show();
               			             }
                               }.execute();     
                                }
               	} ); 
               	progressDialog2 .show (); 
        	
    }
	
	/**
	 * When checked, stores saveLogin as true. When unchecked, clear removes every key in
	 * loginPrefs, not only saveLogin.
	 */
	public void backupCheckBoxClick(View v){         
		if (backupCheckBox.isChecked()) {
			loginPrefsEditor.putBoolean("saveLogin", true);
	        loginPrefsEditor.commit();		
		}
		else
		{
          loginPrefsEditor.clear ();
          loginPrefsEditor.commit();
		}       
	}
	
	@Override
	public void onBackPressed() {
		General.exit(HakkindaActivity.this);				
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
		// control runs before the lock is acquired, refreshing the backup state each time the tab
		// is shown.
		control();
		wl.acquire();
	}	   
	   
}
