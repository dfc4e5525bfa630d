/*
 * Robolectric tests for the send flow. The Yeni SMS tab (index 3) picks groups, MesajActivity
 * checks and counts the text, OzetActivity previews and sends it, and TamamActivity shows the
 * result. Setup clears Sim.outbox, which is static and would otherwise keep sends from earlier
 * tests. It seeds Ali into both groups, so the flow must count him once. Each send lands in
 * Sim.outbox as "number: text" with its parts joined back, and is logged as a report.
 * messageScreen and write are shared steps: the first reaches MesajActivity with every group
 * ticked, and the second submits a text and returns the alert it raises.
 */
package com.lannetia.kisamesajgo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import phone.Launcher;
import phone.Sim;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	MenuActivity menu;
	DatabaseHelper db;

	@Before
	public void start() {
		Sim.outbox.clear();
		menu = Launcher.start();
		db = new DatabaseHelper(menu);
		db.AddEmployee(new KisilerModel("Veli", "05334445566", 1));
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 1));
		// This second Ali row, with the same phone but in group 2, gives four memberships and
		// three distinct people.
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 2));
		db.AddEmployee(new KisilerModel("Can", "05357778899", 2));
	}

	static String text(Activity a, int id) {
		return GroupsPeopleTest.text(a, id);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper delivers what the click posted, including results of background
		// tasks, which Launcher runs inline, before the caller asserts.
		Launcher.idle();
	}

	/** From the Yeni SMS tab: ticks every group and continues to the message screen. */
	MesajActivity messageScreen() {
		Activity tab = Launcher.openTab(menu, 3);
		click(tab, R.id.btnChk);
		click(tab, R.id.btnDevam);
		// The positive button accepts the "N kişi seçildi" confirmation.
		Ui.press(BUTTON_POSITIVE);
		return (MesajActivity) Launcher.next();
	}

	static String write(MesajActivity screen, String message) {
		((EditText) screen.findViewById(R.id.txMesaj)).setText(message);
		click(screen, R.id.btnDevam);
		// Returns the alert's message; the caller must still press one of its buttons to close it.
		return Ui.message();
	}

	static String repeat(int n) {
		// Builds n zero chars and replaces each with 'a': repeat(3) gives "aaa", and repeat(0)
		// gives an empty string.
		return new String(new char[n]).replace('\0', 'a');
	}

	@Test
	public void newSmsTabListsFiltersAndCollectsTheTickedGroupsPeople() {
		Activity tab = Launcher.openTab(menu, 3);
		ListView list = ImportTest.list(tab);
		// Each row shows a group's name and its member count.
		assertEquals("Aile|2", Ui.row(list, 0));
		assertEquals("Arkadaşlar|2", Ui.row(list, 1));
		((EditText) tab.findViewById(R.id.kelime)).setText("kadaş");
		Launcher.idle();
		// The filter matches inside a name, so "kadaş" keeps only Arkadaşlar.
		assertEquals(1, list.getCount());
		click(tab, R.id.clear);

		click(tab, R.id.btnDevam);
		// Continuing with no group ticked warns with gonderuyariText instead of asking.
		assertEquals(tab.getString(R.string.gonderuyariText), Ui.message());
		Ui.press(BUTTON_NEGATIVE);
		click(tab, R.id.btnChk);
		click(tab, R.id.btnChk);
		click(tab, R.id.btnChk);
		click(tab, R.id.btnDevam);
		// After three presses the groups end up ticked, and Ali, who is in both groups, counts
		// once: 3, not 4.
		assertEquals("3 kişi seçildi. Devam edilsin mi?", Ui.message());
		Ui.press(BUTTON_POSITIVE);
		// peek leaves the intent queued; only its class and its number list are checked.
		Intent next = org.robolectric.Shadows.shadowOf(menu.getApplication()).peekNextStartedActivity();
		assertEquals(MesajActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getStringArrayListExtra("number").size());
	}

	@Test
	public void messageScreenRefusesCutsAndMarksThenCounts() {
		MesajActivity screen = messageScreen();
		// A two-letter text is refused with the mesajmaxText alert.
		assertEquals(screen.getString(R.string.mesajmaxText), write(screen, "ab"));
		Ui.press(BUTTON_NEGATIVE);

		CheckBox personal = (CheckBox) screen.findViewById(R.id.chkKisiyeOzel);
		EditText text = (EditText) screen.findViewById(R.id.txMesaj);
		text.setText("Merhaba ");
		personal.setChecked(true);
		// Ticking personal appends the [AD] mark, and unticking removes it again.
		assertEquals("Merhaba [AD]", text.getText().toString());
		personal.setChecked(false);
		assertEquals("Merhaba ", text.getText().toString());
		personal.setChecked(true);
		// With personal ticked, a text that lacks [AD] gets the kisiyeozeluyariText alert.
		assertEquals(screen.getString(R.string.kisiyeozeluyariText), write(screen, "Merhaba"));
		Ui.press(BUTTON_NEGATIVE);
		personal.setChecked(false);

		assertEquals("Mesaj en fazla 612 karakter olabilir; fazlası kesildi.", write(screen, repeat(700)));
		Ui.press(BUTTON_NEGATIVE);
		// The excess is cut off, so 700 characters leave 612 in the field, which is four parts of
		// 153.
		assertEquals(612, text.getText().length());

		assertEquals("Mesajınız 2 SMS, 200 karakter.", write(screen, repeat(200)));
		Ui.press(BUTTON_POSITIVE);
		assertTrue(Launcher.next() instanceof OzetActivity);
	}

	@Test
	public void partsAreCountedAtTheBracketEdges() {
		MesajActivity screen = messageScreen();
		// Each pair is a length and its part count. One part holds 160 characters and longer texts
		// take 153 per part, so 306 = 2 × 153 and 459 = 3 × 153 are the last lengths before
		// another part is needed.
		int[][] cases = { { 160, 1 }, { 161, 2 }, { 306, 2 }, { 307, 3 }, { 459, 3 }, { 460, 4 } };
		for (int[] c : cases) {
			assertEquals("Mesajınız " + c[1] + " SMS, " + c[0] + " karakter.", write(screen, repeat(c[0])));
			// Declining closes the alert and stays on the screen for the next case.
			Ui.press(BUTTON_NEGATIVE);
		}
	}

	@Test
	public void summarySendsEachPersonTheirOwnMessageAndLogsIt() {
		MesajActivity screen = messageScreen();
		// 170 letters plus a space make 171 characters, and the [AD] that personal appends adds 4
		// more, giving 175. That is over 160 and within 306, so two SMS.
		String body = repeat(170) + " ";
		((EditText) screen.findViewById(R.id.txMesaj)).setText(body);
		((CheckBox) screen.findViewById(R.id.chkKisiyeOzel)).setChecked(true);
		click(screen, R.id.btnDevam);
		Ui.press(BUTTON_POSITIVE);
		OzetActivity summary = (OzetActivity) Launcher.next();
		// The preview shows the text with [AD] replaced by Ali's name.
		assertEquals(body + "Ali", text(summary, R.id.tMesaj));
		assertEquals("Seçilen kişi: 3", text(summary, R.id.tKisi));
		assertEquals("SMS sayısı: 2", text(summary, R.id.tAdet));
		assertEquals("Karakter: 175", text(summary, R.id.tKarakter));

		click(summary, R.id.btnDevam);
		// Each number gets its own name in place of [AD], in the order Ali, Can, Veli, and each
		// send adds one report.
		assertEquals(Arrays.asList("05321112233: " + body + "Ali", "05357778899: " + body + "Can", "05334445566: " + body + "Veli"), Sim.outbox);
		assertEquals(3, db.getReport().getCount());
		assertTrue(Launcher.next() instanceof TamamActivity);
	}

	@Test
	public void doneScreenShowsTheCountsAndGoesToTheReportsTab() {
		Activity tab = Launcher.openTab(menu, 3);
		// TamamActivity is built straight from its extras; kisi and basarili are the counts it
		// prints.
		Intent intent = new Intent(tab, TamamActivity.class).putExtra("kisi", 3).putExtra("basarili", 3).putExtra("durum", true);
		TamamActivity done = Robolectric.buildActivity(TamamActivity.class, intent).setup().get();
		assertEquals("Seçilen kişi: 3", text(done, R.id.tKisi));
		assertEquals("Gönderilen: 3", text(done, R.id.tBasarili));
		assertEquals(done.getString(R.string.gonderimtamamlandiText), text(done, R.id.tMesaj));
		done.tabClick(null);
		assertTrue(done.isFinishing());
		// tabClick finishes the done screen and switches the menu to the Raporlar tab, index 4.
		assertEquals(4, menu.getTabHost().getCurrentTab());
	}

	@Test
	public void personalMarkIsReplacedOnlyWhenPersonal() {
		for (boolean personal : new boolean[] { true, false }) {
			Intent intent = new Intent(menu, OzetActivity.class).putExtra("kisi", 2).putExtra("mesaj", "Selam [AD], [AD]!")
					.putExtra("ozel", personal).putStringArrayListExtra("number", new ArrayList<String>(Arrays.asList("Veli|05334445566", "Ali|05321112233")));
			OzetActivity summary = Robolectric.buildActivity(OzetActivity.class, intent).setup().get();
			// Every [AD] is replaced when ozel is true, and the name used is Ali, the second
			// entry, not Veli. Without ozel the text is shown as written.
			assertEquals(personal ? "Selam Ali, Ali!" : "Selam [AD], [AD]!", text(summary, R.id.tMesaj));
		}
	}
}
