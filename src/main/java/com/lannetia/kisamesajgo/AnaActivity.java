/*
 * Shows the introduction layout as the first tab; the back key goes to General.exit, which asks
 * before closing.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.os.Bundle;

/**
 * First tab: the app's introduction.
 */
public class AnaActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ana);
	}

	@Override
	public void onBackPressed() {
		General.exit(AnaActivity.this);
	}
}
