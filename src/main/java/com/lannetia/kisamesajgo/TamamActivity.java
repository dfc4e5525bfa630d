/*
 * Shows a result screen after a send: it reads a recipient count, a success count and a completion
 * flag from the launching intent's extras, formats them into three text views, and holds a wake
 * lock only while the screen is in the foreground.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class TamamActivity extends Activity {
	private int kisi = 0, basarili = 0;
	private PowerManager.WakeLock wl;
	private Boolean durum = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tamam);
		// The lock is acquired in onResume and released in onPause, so it is held only between
		// those two calls.
		wl = General.wl(getApplicationContext());

		Bundle bundle = getIntent().getExtras();
		// Keys absent from the bundle read as 0 for the counts and false for the flag.
		kisi = bundle.getInt("kisi");
		basarili = bundle.getInt("basarili");
		durum = bundle.getBoolean("durum");
		TextView tv = (TextView) findViewById(R.id.tKisi);
		// Each of these string resources is a format pattern that takes the count as a string
		// argument.
		tv.setText(String.format(getResources().getString(R.string.secilenText0), String.valueOf(kisi)));
		tv = (TextView) findViewById(R.id.tBasarili);
		tv.setText(String.format(getResources().getString(R.string.basariliText), String.valueOf(basarili)));
		tv = (TextView) findViewById(R.id.tMesaj);
		if(durum)
			tv.setText(getResources().getString(R.string.gonderimtamamlandiText));
		else
			tv.setText(getResources().getString(R.string.gonderimtamamlanamadiText));
	}

	public void tabClick(View v) {
		// The screen closes, then the shared tab host switches to tab index 4.
		finish();
		General.tabHost.setCurrentTab(4);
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
