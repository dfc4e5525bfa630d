/*
 * Collects the message text for a list of recipients passed in by the launching intent, checks it,
 * and hands everything on to OzetActivity. On each press of the continue button the character
 * count is mapped to a segment count and the text is checked in order: too long, too short, then
 * the personalization token when the checkbox is ticked. Each check shows a one-button dialog, and
 * only a passing text gets the summary dialog whose continue button starts the next screen. The
 * checkbox adds or removes the kodText token in the text. The wake lock is acquired in onResume
 * and released in onPause.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class MesajActivity extends Activity {
    /**
     * Set on every click of btn and forwarded to OzetActivity as mesaj_adet and mesaj_karakter;
     * kisi is copied unchanged from the incoming extras.
     */
    private int mesaj_adet = 0;
    private int mesaj_karakter = 0;
    private int kisi = 0;
    Button btn;
    EditText mesaj;
    CheckBox chkKisiyeOzel;
    TextView t;
	/**
	 * Read from the incoming extras and passed on untouched; this screen never looks inside them.
	 */
	private ArrayList<String> names;
	private ArrayList<String> numbers;
	/**
	 * Obtained once in onCreate; onResume and onPause acquire and release it in pairs.
	 */
	private PowerManager.WakeLock wl;
	ProgressDialog progressDialog2;
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the two named orientations are handled; any other value leaves the visibility of t
        // as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            t.setVisibility(View.GONE);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            t.setVisibility(View.VISIBLE);
        }
    }
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mesajyaz);
        t = (TextView)findViewById(R.id.ozel);
        wl = General.wl(getApplicationContext());
        // The launching intent must carry extras, because b is dereferenced without a null check.
        Bundle b = getIntent().getExtras();
		kisi  = b.getInt("kisi");				
		names = b.getStringArrayList("name");
		numbers = b.getStringArrayList("number");
        mesaj = (EditText) findViewById(R.id.txMesaj);   
		// The string resource is parsed as HTML, so its markup shows as styled text rather than
		// literal tags.
		t.setText(Html.fromHtml(getResources().getString(R.string.kisiyeozelaciklamaText)));
		btn = (Button) findViewById(R.id.btnDevam);        
        // This listener reads chkKisiyeOzel, which is only assigned further down; that works
        // because a click can only arrive after onCreate has returned.
        btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The ranges map length to segments, e.g. 200 characters gives 2 and 612 gives 4;
				// a length of 1 or 2 gets 1 here but is rejected by the length check below.
				int maxkarakter = 612;
				
				mesaj_karakter = mesaj.getText().toString().length();
				if (mesaj_karakter == 0) mesaj_adet = 0;
		    	if (mesaj_karakter  >= 1 && mesaj_karakter <= 160) mesaj_adet = 1;
		    	if (mesaj_karakter  >= 161 && mesaj_karakter <= 306) mesaj_adet = 2;
		    	if (mesaj_karakter  >= 307 && mesaj_karakter <= 459) mesaj_adet = 3;
		    	if (mesaj_karakter  >= 460 && mesaj_karakter <= 612) mesaj_adet = 4;	
		    	
		    	
		    	// Over-long text is cut back to exactly 612 characters in the field, and the
		    	// dialog reports that limit; nothing is forwarded on this path.
		    	if (mesaj_karakter > maxkarakter) {
		    		mesaj.setText(mesaj.getText().toString().substring(0,maxkarakter));
		    		mesaj_karakter = maxkarakter;
		    		String format = getResources().getString(R.string.maxkarakterText);
		    		String value = String.format(format,String.valueOf(mesaj_karakter));
		    		
					// A ProgressDialog serves as a plain message box here: its single negative
					// button just cancels it and the user stays on the screen.
					progressDialog2 = new ProgressDialog(MesajActivity.this);
					progressDialog2.setMessage(value);
					progressDialog2.setButton2(getResources().getString(R.string.tamamText), new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					        	 progressDialog2.cancel();
					         }
					 });
					progressDialog2.show();					
		    		
		    	} else if (mesaj_karakter < 3 ) {		   
		    						
					// Reached for 0, 1 or 2 characters, so an empty field is refused here too.
					progressDialog2 = new ProgressDialog(MesajActivity.this);
					progressDialog2.setMessage(getResources().getString(R.string.mesajmaxText));
					progressDialog2.setButton2(getResources().getString(R.string.tamamText), new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					        	 progressDialog2.cancel();
					         }
					 });
					progressDialog2.show();	

		    	} else if (chkKisiyeOzel.isChecked() && (mesaj.getText().toString().indexOf(getResources().getString(R.string.kodText)) == -1)) {
		    		
					// Reached when personalization is ticked but indexOf finds no kodText token,
					// e.g. after the user deleted it by hand.
					progressDialog2 = new ProgressDialog(MesajActivity.this);
					progressDialog2.setMessage(getResources().getString(R.string.kisiyeozeluyariText));
					progressDialog2.setButton2(getResources().getString(R.string.tamamText), new DialogInterface.OnClickListener() {
					         public void onClick(DialogInterface dialog, int which) {
					        	 progressDialog2.cancel();
					         }
					 });
					progressDialog2.show();	
		    		
		    	}else {
		    		// All checks passed: the dialog shows segment and character counts, with a
		    		// positive button to continue and a negative one to go back and edit.
		    		progressDialog2 = new ProgressDialog(MesajActivity.this);
		    		
		    		String format = getResources().getString(R.string.mesajbilgiText);
		    		String value = String.format(format,String.valueOf(mesaj_adet),String.valueOf(mesaj_karakter));
		    		
		    		progressDialog2.setMessage(value);
					progressDialog2.setButton(getResources().getString(R.string.devamText), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {	
				        	 // The keys put here are the ones OzetActivity reads; finish() removes
				        	 // this screen, so going back from the summary does not return here.
				        	 Intent i = new Intent(MesajActivity.this, OzetActivity.class);				
								Bundle b = new Bundle();
								b.putInt("kisi", kisi);							
								b.putStringArrayList("name", names);
								b.putStringArrayList("number", numbers);		
								b.putString("mesaj", mesaj.getText().toString());
								b.putInt("mesaj_adet", mesaj_adet);
								b.putInt("mesaj_karakter", mesaj_karakter);
								b.putBoolean("ozel", chkKisiyeOzel.isChecked());
								i.putExtras(b);
								startActivity(i);		
								finish(); 
				        	 					        		
				         }
					 });
					progressDialog2.setButton2(getResources().getString(R.string.duzenleText), new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int which) {
				        	 progressDialog2.cancel();				        		
				         }
					 });
		    		progressDialog2.show();
		    	}
			}
		});
        
        // Assigned after the click listener is attached but before any click can happen, so the
        // listener never sees null.
        chkKisiyeOzel = (CheckBox) findViewById(R.id.chkKisiyeOzel);
        chkKisiyeOzel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(buttonView.isChecked())
				{
					// Appends the token at the end of the text and moves the cursor after it, so
					// further typing goes before nothing.
					mesaj.setText(mesaj.getText().toString()+getResources().getString(R.string.kodText));
					mesaj.setSelection(mesaj.getText().length());
					Toast.makeText(getBaseContext(), getResources().getString(R.string.kisiyeozelaktifText),
					        Toast.LENGTH_SHORT).show();
				}
				else
				{
					// String.replace removes every occurrence of the token, including ones the
					// user typed manually.
					mesaj.setText(mesaj.getText().toString().replace(getResources().getString(R.string.kodText), ""));
					mesaj.setSelection(mesaj.getText().length());
					Toast.makeText(getBaseContext(), getResources().getString(R.string.kisiyeozelpasifText),
					        Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Releases what onResume acquired, keeping the wake lock held only while this screen is in
	    // front.
	    wl.release();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    wl.acquire();
	}
}
