/*
 * Robolectric tests that import people through the people tab: from the phone's contacts via
 * RehberActivity's list, from a text file in the data folder via DosyaActivity's list, and
 * straight through BulkInsert. The import alert's three lines are read, added and already in the
 * group, which are BulkInsert's t, e and m.
 */
package com.lannetia.kisamesajgo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Launcher;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	MenuActivity menu;
	KisilerActivity tab;
	DatabaseHelper db;

	@Before
	public void start() {
		General.deptID = 0;
		menu = Launcher.start();
		db = new DatabaseHelper(menu);
		tab = (KisilerActivity) Launcher.openTab(menu, 2);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.liste);
	}

	void contact(String name, String number) {
		ContentValues cv = new ContentValues();
		cv.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		cv.put(Phone.NUMBER, number);
		menu.getContentResolver().insert(Phone.CONTENT_URI, cv);
	}

	/** Continues with the ticked rows, confirms, imports into the group at that spinner position. */
	static String importInto(Activity screen, int group) {
		screen.findViewById(R.id.btnDevam).performClick();
		Launcher.idle();
		// The first positive press confirms continuing; the next one belongs to the import dialog.
		Ui.press(BUTTON_POSITIVE);
		((Spinner) Ui.dialog().findViewById(R.id.spinDept)).setSelection(group);
		// Pressing import stores the spinner's group in deptID and calls BulkInsert with it.
		Ui.press(BUTTON_POSITIVE);
		String counts = Ui.message();
		Ui.press(BUTTON_POSITIVE);
		return counts;
	}

	@Test
	public void contactsImportIntoAGroupAndShowTheCounts() {
		contact("Zeynep", "0532 111 22 33");
		contact("Ali", "+90 533 444 55 66");
		contact("Ali İş", "905334445566");
		contact("Ev", "0212 111 22 33");
		tab.btnRehber_Click(null);
		Activity rehber = Launcher.next();
		// Two rows are expected: Ev's 0212 number is not a mobile one, and both Ali entries
		// normalize to 05334445566 and show once, as Ali.
		assertEquals(2, list(rehber).getCount());
		assertEquals("Ali|05334445566", Ui.row(list(rehber), 0));

		((EditText) rehber.findViewById(R.id.kelime)).setText("eyn");
		Launcher.idle();
		assertEquals("Zeynep|05321112233", Ui.row(list(rehber), 0));
		assertEquals(1, list(rehber).getCount());
		rehber.findViewById(R.id.clear).performClick();
		Launcher.idle();

		rehber.findViewById(R.id.btnChk).performClick();
		Launcher.idle();
		// A second press leaves nothing ticked, so continuing gives the raporuyariText warning
		// instead of the import.
		rehber.findViewById(R.id.btnChk).performClick();
		Launcher.idle();
		rehber.findViewById(R.id.btnDevam).performClick();
		Launcher.idle();
		assertEquals(rehber.getString(R.string.raporuyariText), Ui.message());
		Ui.press(BUTTON_NEGATIVE);

		rehber.findViewById(R.id.btnChk).performClick();
		Launcher.idle();
		assertEquals("Okunan kişi: 2\nEklenen kişi: 2\nGrupta zaten olan: 0", importInto(rehber, 1));
		assertEquals(2, db.getEmpByDept("Arkadaşlar").getCount());
		// Importing the same two again adds none, since both numbers are already in Arkadaşlar.
		assertEquals("Okunan kişi: 2\nEklenen kişi: 0\nGrupta zaten olan: 2", importInto(rehber, 1));
	}

	@Test
	public void aFileInTheDataFolderImportsIntoAGroup() throws IOException {
		tab.btnDosya_Click(null);
		// With the data folder empty, the dialog shows the bilgiText01 hint, and continuing does
		// nothing because no file is selected.
		assertTrue(Launcher.screen(Ui.dialog().getWindow().getDecorView()).contains(tab.getString(R.string.bilgiText01)));
		Ui.press(BUTTON_POSITIVE);

		FileWriter out = new FileWriter(new General.FileCache(tab, "data").getFile("kisiler.txt"));
		out.write("Ali\t0532 111 22 33\n\nEv\t0212 111 22 33\nAli Can\t+905321112233\nVeli 05334445566\nVeli\t05334445566\n");
		out.close();
		tab.btnDosya_Click(null);
		Ui.press(BUTTON_POSITIVE);
		Activity dosya = Launcher.next();
		// Of the six lines, one row per distinct mobile number is expected: the blank and 0212
		// lines drop out, and repeated numbers collapse.
		assertEquals(2, list(dosya).getCount());
		assertEquals("Ali|05321112233", Ui.row(list(dosya), 0));
		assertEquals("Veli|05334445566", Ui.row(list(dosya), 1));

		dosya.findViewById(R.id.btnChk).performClick();
		Launcher.idle();
		assertEquals("Okunan kişi: 2\nEklenen kişi: 2\nGrupta zaten olan: 0", importInto(dosya, 2));
		assertEquals(2, db.getEmpByDept("Kişilerim").getCount());
	}

	@Test
	public void bulkInsertCountsRepeatsInTheGroupAndInTheList() {
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 1));
		ContentValues cv = db.BulkInsert(new ArrayList<String>(Arrays.asList("Ali|05321112233", "Veli|05334445566", "Veli 2|05334445566")), 1);
		// Ali is already in group 1 and Veli 2 repeats Veli's number, so 3 are read, 1 is added
		// and 2 count as already there, leaving Aile with two.
		assertEquals("3 1 2", cv.getAsString("t") + " " + cv.getAsString("e") + " " + cv.getAsString("m"));
		assertEquals(2, db.getEmpByDept("Aile").getCount());
	}
}
