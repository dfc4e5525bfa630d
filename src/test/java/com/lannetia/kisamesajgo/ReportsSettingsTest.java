/*
 * Robolectric tests for the Raporlar tab (index 4) and the Ayarlar tab (index 5). They cover
 * listing, ticking, deleting and refreshing sent-message reports, the about texts and store links,
 * and backup, restore and the back-up-on-leave box. Each test starts MenuActivity through Launcher
 * and seeds three people through DatabaseHelper. Each click is followed by Launcher.idle, so
 * posted work lands before the asserts. The backup file is shared: most tests make it through the
 * app, and one writes it by hand before restoring.
 */
package com.lannetia.kisamesajgo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Year;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import phone.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ReportsSettingsTest {

	MenuActivity menu;
	DatabaseHelper db;
	File backup;

	@Before
	public void start() {
		menu = Launcher.start();
		db = new DatabaseHelper(menu);
		// Veli goes to group 1, and Ali and Can to group 2; the backup test expects these groups
		// to be named Aile and Arkadaşlar, and the restore test deletes group 2 by that id.
		db.AddEmployee(new KisilerModel("Veli", "05334445566", 1));
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 2));
		db.AddEmployee(new KisilerModel("Can", "05357778899", 2));
		backup = new General.FileCache(menu, "backup").getFile("db");
	}

	static void click(Activity a, int id) {
		SmsTest.click(a, id);
	}

	/** Every person as "name phone group", in the backup's order. */
	String people() {
		StringBuilder out = new StringBuilder();
		Cursor c = db.getAllEmployees();
		// Column 2 is read as a string, and the restore tests expect a group name there, not an
		// id.
		while (c.moveToNext())
			out.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append('\n');
		c.close();
		return out.toString();
	}

	@Test
	public void reportsTabListsSentMessagesTicksDeletesAndRefreshes() {
		Intent intent = new Intent(menu, OzetActivity.class).putExtra("kisi", 2).putExtra("mesaj", "Selam")
				.putStringArrayListExtra("number", new ArrayList<String>(Arrays.asList("Ali|05321112233", "Can|05357778899")));
		// Sending through OzetActivity logs one report per number, so the Raporlar tab opened next
		// has two rows.
		click(Robolectric.buildActivity(OzetActivity.class, intent).setup().get(), R.id.btnDevam);
		Activity tab = Launcher.openTab(menu, 4);
		ListView list = ImportTest.list(tab);
		assertEquals(2, list.getCount());
		// Ui.row joins a row's texts with "|", so a row reads name, phone and a send time in the
		// form 01.01.2026 10:00.
		assertTrue(Ui.row(list, 0).matches("Ali\\|05321112233\\|\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d"));

		// Deleting with nothing ticked only raises the raporuyariText alert, and declining it
		// leaves both rows.
		click(tab, R.id.btnSil);
		assertEquals(tab.getString(R.string.raporuyariText), Ui.message());
		Ui.press(BUTTON_NEGATIVE);
		assertEquals(2, list.getCount());

		// Once btnChk has ticked the rows, btnSil deletes them without a dialog and reports it by
		// toast.
		click(tab, R.id.btnChk);
		click(tab, R.id.btnSil);
		assertEquals(tab.getString(R.string.raporsilindiText), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());

		// A report written straight to the database stays off the list until btnYenile reloads it.
		db.AddReport(new RaporlarModel("Veli", "05334445566", "01.01.2026 10:00"));
		click(tab, R.id.btnYenile);
		assertEquals("Veli|05334445566|01.01.2026 10:00", Ui.row(list, 0));
	}

	@Test
	public void settingsShowVersionCopyrightAndStoreLinks() {
		Activity tab = Launcher.openTab(menu, 5);
		assertEquals("1.0", GroupsPeopleTest.text(tab, R.id.versionName));
		// The year comes from Year.now(), so the expected text follows the clock the test runs
		// under.
		assertEquals("© " + Year.now() + " Lannetia", GroupsPeopleTest.text(tab, R.id.copyright));
		((HakkindaActivity) tab).rateClick(null);
		// getNextStartedActivity also takes the intent off the queue, so the next check sees the
		// second link.
		assertEquals("market://details?id=com.lannetia.kisamesajgo", shadowOf(tab).getNextStartedActivity().getDataString());
		((HakkindaActivity) tab).otherClick(null);
		assertEquals("market://search?q=pub:SampleStudio", shadowOf(tab).getNextStartedActivity().getDataString());
	}

	@Test
	public void backupWritesEveryPersonAndShowsItsDate() throws IOException {
		Activity tab = Launcher.openTab(menu, 5);
		// No backup has been made yet, so restore starts hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.restore).getVisibility());
		click(tab, R.id.backup);
		// As in the other tests here, the backup runs on the dialog's negative button.
		Ui.press(BUTTON_NEGATIVE);
		// There is one line per person, in insertion order, holding name, phone and group name
		// separated by tabs.
		assertEquals(Arrays.asList("Veli\t05334445566\tAile", "Ali\t05321112233\tArkadaşlar", "Can\t05357778899\tArkadaşlar"),
				Files.readAllLines(backup.toPath()));
		assertTrue(GroupsPeopleTest.text(tab, R.id.backupDate).startsWith("Son yedek: "));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.restore).getVisibility());
	}

	@Test
	public void restoreBringsBackTheGroupsAndPeopleOfTheBackup() {
		Activity tab = Launcher.openTab(menu, 5);
		String before = people();
		click(tab, R.id.backup);
		Ui.press(BUTTON_NEGATIVE);
		GruplarModel friends = new GruplarModel("Arkadaşlar");
		friends.SetID(2);
		// Removing group 2 and adding Deniz in group 3 makes the live data differ from the backup
		// in both directions.
		db.DeleteDeptEmp(friends);
		db.AddEmployee(new KisilerModel("Deniz", "05051112233", 3));

		click(tab, R.id.restore);
		Ui.press(BUTTON_NEGATIVE);
		// Restore replaces rather than merges: Deniz is gone, and Ali and Can are back, matching
		// the snapshot.
		assertEquals(before, people());
		assertEquals(tab.getString(R.string.restoreText02), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoreCreatesMissingGroupsAndKeepsOnePersonForARepeatedLine() throws IOException {
		// The file gets a new group, Okul, and a repeated Ali line; the app makes no backup of its
		// own in this test.
		FileWriter out = new FileWriter(backup);
		out.write("Ali\t05321112233\tOkul\nAli\t05321112233\tOkul\nVeli\t05334445566\tAile\n");
		out.close();
		Activity tab = Launcher.openTab(menu, 5);
		click(tab, R.id.restore);
		Ui.press(BUTTON_NEGATIVE);
		// The repeated line yields one Ali, and Can's old group is dropped, leaving Aile and Okul.
		// Veli comes first although the file lists Ali first, so the order is the one
		// getAllEmployees returns.
		assertEquals("Veli 05334445566 Aile\nAli 05321112233 Okul\n", people());
		assertEquals(2, db.getDeptCount());
	}

	@Test
	public void backupBoxIsKeptAndMakesLeavingBackUpFirst() {
		Activity tab = Launcher.openTab(menu, 5);
		// The tick must persist: a second MenuActivity from a fresh start shows the box ticked.
		tab.findViewById(R.id.backupCheckBox).performClick();
		Activity again = Launcher.openTab(Launcher.start(), 5);
		assertTrue(((CheckBox) again.findViewById(R.id.backupCheckBox)).isChecked());
		again.onBackPressed();
		// Confirming exit with the box ticked writes the backup before leaving.
		Ui.press(BUTTON_POSITIVE);
		assertTrue(backup.exists());

		// With the file deleted and the box unticked, leaving from the home tab finishes the menu
		// without making a new backup.
		backup.delete();
		again.findViewById(R.id.backupCheckBox).performClick();
		Activity home = Launcher.openTab(menu, 0);
		home.onBackPressed();
		Ui.press(BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
		assertFalse(backup.exists());
	}
}
