/*
 * Shows a summary of the prepared message and, on request, sends it to each recipient from a
 * background task. The recipient list arrives in the extras as entries of the form name|number, is
 * sorted, and when personalization is on the kodText token is replaced by each entry's name part.
 * For every entry the task first writes a report row through dbHelper, and only if that succeeds
 * does it send the SMS, count the success in basarili and pause briefly. When the task ends, the
 * progress dialog is dismissed and TamamActivity is started with the result and counts.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class OzetActivity extends Activity {
		
	private Button but;
	private int kisi = 0;
	private String mesaj = "";
	private int mesaj_adet = 0;
	private int mesaj_karakter = 0;
	/**
	 * Static, so one counter is shared by all instances; doInBackground resets it to 0 at the
	 * start and onPostExecute reads it on the main thread.
	 */
	private static int basarili = 0;
	private ArrayList<String> numbers;
	private ProgressDialog progressDialog;
	ProgressDialog progressDialog2;
	private PowerManager.WakeLock wl;
	DatabaseHelper dbHelper;
	private Boolean ozel = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ozet);
        wl = General.wl(getApplicationContext());
        dbHelper = new DatabaseHelper(this); 
        
        // The extras must be present and carry every key MesajActivity writes, since they are read
        // without null checks.
        Bundle b = getIntent().getExtras();
    	kisi  = b.getInt("kisi");	
    	numbers = b.getStringArrayList("number");
    	mesaj  = b.getString("mesaj");
    	mesaj_adet = b.getInt("mesaj_adet");
    	mesaj_karakter = b.getInt("mesaj_karakter");
    	ozel = b.getBoolean("ozel");
    	
    	// Natural String order compares the whole entry, so entries sort by their name part first;
    	// e.g. "B|1" and "A|2" become "A|2", "B|1".
    	Collections.sort(numbers);
    	
    	
    	String onizleme = mesaj;
    	TextView tv = (TextView) findViewById(R.id.tMesaj); 
    	
    	// The preview uses the first entry after sorting, so it shows the text exactly as the
    	// first recipient will receive it.
    	if (ozel && numbers.size()>0) {
    		String[] s = numbers.get(0).split("\\|");
    		onizleme = mesaj.replace(getResources().getString(R.string.kodText), s[0]);
    	}
    	
    	tv.setText(onizleme);
    	TextView tv1 = (TextView) findViewById(R.id.tKisi);    	
    	tv1.setText(String.format(getResources().getString(R.string.secilenText0),String.valueOf(kisi)));
    	TextView tv2 = (TextView) findViewById(R.id.tAdet);
    	tv2.setText(String.format(getResources().getString(R.string.mesajText1),String.valueOf(mesaj_adet)));
    	TextView tv3 = (TextView) findViewById(R.id.tKarakter);
    	tv3.setText(String.format(getResources().getString(R.string.mesajText0),String.valueOf(mesaj_karakter)));
        
        but = (Button) findViewById(R.id.btnDevam);
                      
        but.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// A fresh task is created on every click because an AsyncTask instance can be
				// executed only once.
				new MyTask(OzetActivity.this).execute();
			}
		});
    }
	
	/**
	 * Splits the text into parts with divideMessage and sends them as one multipart message, with
	 * one sent and one delivered PendingIntent per part.
	 */
	private void sendSMS(String phoneNumber, String message, String name)
	{        
	    SmsManager sms = SmsManager.getDefault();	   
	    String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";
       
        ArrayList<String> msgStringArray = sms.divideMessage(message);            
        int messageCount = msgStringArray.size();            
        ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(messageCount);            
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(messageCount); 
        
            for(int j = 0; j < messageCount; j++)
            {
            	// Every PendingIntent uses request code 0 and the same action, so the system hands
            	// back matching intents for each part rather than distinct ones.
            	sentIntents.add(PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0));
                deliveryIntents.add(PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0));
            } 
    	    sms.sendMultipartTextMessage(phoneNumber, null, msgStringArray, sentIntents, deliveryIntents);
    }	
    ArrayList<String> smsList = new ArrayList<String>();
    
    public class MyTask extends AsyncTask<String, String, Boolean>{
    	
        /**
         * The dialog is built here and stored in the outer field; it cannot be cancelled by back
         * or outside taps while sending runs.
         */
        public MyTask(Context ctx){
            progressDialog = new ProgressDialog(ctx);          
            progressDialog.setTitle(getResources().getString(R.string.app_name));
            progressDialog.setMessage(getResources().getString(R.string.smsgonderiliyorText));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        @Override
        protected void onProgressUpdate(String... progress) {
            // Replaces the dialog text with the latest recipient line or error text sent by
            // publishProgress.
            progressDialog.setMessage(progress[0]);
        }
        @Override
        protected void onPreExecute(){
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result){
            // If the dialog is missing or no longer showing, the task ends without leaving this
            // screen.
            if(progressDialog != null && progressDialog.isShowing()){
                try{
                    progressDialog.dismiss();
                }catch(Exception e){
                    // The finally block still runs after this return, so TamamActivity is started
                    // even when dismiss throws.
                    return;
                }
                finally{
                	Intent i = new Intent(OzetActivity.this, TamamActivity.class);				
					Bundle b = new Bundle();
					b.putBoolean("durum", result);
					b.putInt("kisi", kisi);						
					b.putInt("basarili",basarili);							
					i.putExtras(b);										
					startActivity(i);
					finish(); 
                }                
            }
        }

        @Override
        protected Boolean doInBackground( String... params ){        	
        	// Reset so a count from an earlier run is never reported.
        	basarili = 0;
        	try {
        		// wait(200) below may only be called while holding this object's monitor,
        		// otherwise it throws IllegalMonitorStateException.
        		synchronized (this)
        		{ 
			    //SMS GÖNDERME İŞLEMİNİ AYRI TREAD A YAPIYORUZ
        	for (int i=0;i<numbers.size();i++)
        	{
        		
        		//LİSTEDEKİ SMS GÖNDERİLECEK KİŞİ
            	String[] s = numbers.get(i).split("\\|");
        		// Each entry must have the form name|number; index 1 is read without a length
        		// check.
        		String name = s[0];
        		String phoneNo = s[1];
        		String message = mesaj;
        		
        		// Personalization puts the name part into the text, e.g. the token becomes A for
        		// entry "A|2".
        		if (ozel) message = mesaj.replace(getResources().getString(R.string.kodText), name);
        		
        		//TARİH HAZIRLANIYOR         		
        		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        		String currentDateandTime = sdf.format(new Date());
	        	// The report row is written before sending; if writing fails, the error is shown
	        	// and that recipient is skipped, neither sent nor counted.
	        	boolean ok = true;
	        	try { 
	        		//rapor veritabanına yazılıyor
	        		RaporlarModel report = new RaporlarModel(name, phoneNo, currentDateandTime);
	        		dbHelper.AddReport(report);
	        	} catch (Exception ex) {
	        		ok = false;
	        		publishProgress(name+"("+phoneNo+") "+ex.toString());
	        	} finally {       	
	        		if (ok) {
		        		// ekranda SMS gönderilen kişileri gösterirken bir gecikme veriyoruz	        		
			        	publishProgress(name+"("+phoneNo+")");	        	        	            
			            basarili++;
			            sendSMS(phoneNo,message,name);              
			            // Pauses up to 200 ms between recipients, giving each entry a short time
			            // on screen in the progress dialog.
			            wait(200);
	        		}
	        	}       
        	}                     	
        }		     
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }    
        // This is the only return, so every run that completes passes true as durum, even after an
        // interrupt.
        return true;        
    }
    } 
    //WAKELOCK
	@Override
	public void onPause() {
	    super.onPause();
	    // Releases the wake lock taken in onResume; each resume and pause come in pairs.
	    wl.release();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    wl.acquire();
	}
}
