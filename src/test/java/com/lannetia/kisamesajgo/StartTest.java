/*
 * Robolectric tests of starting and leaving the app. MenuActivity shows six labelled tabs and
 * starts an ad screen whose close button finishes it. Pressing back on the home tab asks before
 * finishing the menu. Dialogs are read through ShadowAlertDialog, and each button press is
 * followed by Launcher.idle so its posted work runs.
 */
package com.lannetia.kisamesajgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import phone.Launcher;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsSixTabsAndAnAdScreenThatCloses() {
		MenuActivity menu = Launcher.start();
		assertEquals(Arrays.asList("Giriş", "Gruplar", "Kişiler", "Yeni SMS", "Raporlar", "Ayarlar"), Launcher.tabLabels(menu));
		Activity ads = Launcher.next();
		assertTrue(ads instanceof adsActivity);
		ads.findViewById(R.id.close).performClick();
		assertTrue(ads.isFinishing());
	}

	@Test
	public void homeTabShowsIntroductionAndBackAsksBeforeLeaving() {
		MenuActivity menu = Launcher.start();
		Activity home = Launcher.openTab(menu, 0);
		// Launcher.screen collects every visible text under the window, so the intro only has to
		// appear somewhere on it.
		assertTrue(Launcher.screen(home.getWindow().getDecorView()).contains(home.getString(R.string.anaText)));

		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) ask.findViewById(android.R.id.message);
		assertEquals(home.getString(R.string.exitText), message.getText().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Launcher.idle();
		// The negative answer keeps the app open; the positive one below finishes MenuActivity
		// itself, not just the tab.
		assertFalse(menu.isFinishing());

		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launcher.idle();
		assertTrue(menu.isFinishing());
	}
}
