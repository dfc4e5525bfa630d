/*
 * Robolectric tests that drive the groups tab (1) and the people tab (2) through their buttons and
 * dialogs, then check labels, grid rows (fields joined by "|") and the database. They rely on
 * three starting groups with ids 1 to 3: Aile, Arkadaşlar and Kişilerim, so a spinner position p
 * means group id p + 1.
 */
package com.lannetia.kisamesajgo;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import phone.Launcher;

@RunWith(RobolectricTestRunner.class)
public class GroupsPeopleTest {

	MenuActivity menu;
	DatabaseHelper db;

	@Before
	public void start() {
		// deptID is static and outlives each test; without the reset, a group chosen in one test
		// would be preselected in the next test's dialogs.
		General.deptID = 0;
		menu = Launcher.start();
		db = new DatabaseHelper(menu);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static GridView grid(android.app.Activity a) {
		return (GridView) a.findViewById(R.id.grid);
	}

	@Test
	public void groupsTabListsGroupsWithTheirPeopleAndCount() {
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 1));
		GruplarActivity tab = (GruplarActivity) Launcher.openTab(menu, 1);
		// Ali in group 1 shows as Aile|1, which ties group id 1 to Aile.
		assertEquals("Grup sayısı: 3", text(tab, R.id.txtEmps));
		assertEquals("Aile|1", Ui.row(grid(tab), 0));
		assertEquals("Arkadaşlar|0", Ui.row(grid(tab), 1));
		assertEquals("Kişilerim|0", Ui.row(grid(tab), 2));
	}

	@Test
	public void addGroupRefusesEmptyAndExistingNames() {
		GruplarActivity tab = (GruplarActivity) Launcher.openTab(menu, 1);
		tab.btnGrupEkle_Click(null);
		Ui.press(BUTTON_POSITIVE);
		assertEquals(tab.getString(R.string.grupekleText01), Ui.message());
		Ui.press(BUTTON_POSITIVE);
		tab.btnGrupEkle_Click(null);
		Ui.type(R.id.txtDeptName, "Aile");
		Ui.press(BUTTON_POSITIVE);
		assertEquals(tab.getString(R.string.grupekleText02), Ui.message());
		assertEquals(3, db.getDeptCount());

		tab.btnGrupEkle_Click(null);
		Ui.type(R.id.txtDeptName, "Dostlar");
		Ui.press(BUTTON_POSITIVE);
		assertEquals("Grup sayısı: 4", text(tab, R.id.txtEmps));
		// Dostlar is expected at position 2, the place that name order gives it.
		assertEquals("Dostlar|0", Ui.row(grid(tab), 2));
	}

	@Test
	public void tappingAGroupRenamesOrDeletesItWithItsPeople() {
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 2));
		GruplarActivity tab = (GruplarActivity) Launcher.openTab(menu, 1);
		Ui.tap(grid(tab), 1);
		Ui.type(R.id.txtDelDeptName, "Aile");
		Ui.press(BUTTON_POSITIVE);
		assertEquals(tab.getString(R.string.grupekleText02), Ui.message());

		Ui.tap(grid(tab), 1);
		Ui.type(R.id.txtDelDeptName, "Dostlar");
		// The rename keeps the group's id, so Ali stays in it: the row reads Dostlar|1 and nobody
		// is left under the old name.
		Ui.press(BUTTON_POSITIVE);
		assertEquals("Dostlar|1", Ui.row(grid(tab), 1));
		assertEquals(0, db.getEmpByDept("Arkadaşlar").getCount());

		Ui.tap(grid(tab), 1);
		// The neutral button deletes the group; the database count falling to 0 shows its only
		// person went too.
		Ui.press(BUTTON_NEUTRAL);
		assertEquals("Grup sayısı: 2", text(tab, R.id.txtEmps));
		assertEquals(0, db.getCount());
	}

	@Test
	public void peopleTabListsThePeopleOfTheChosenGroup() {
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 1));
		db.AddEmployee(new KisilerModel("Veli", "05324445566", 2));
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 2));
		KisilerActivity tab = (KisilerActivity) Launcher.openTab(menu, 2);
		// Three rows are stored but only two distinct numbers; the label expects 2, as db.getCount
		// gives in databaseRulesForPeopleAndGroups.
		assertEquals("Kayıtlı numara sayısı: 2", text(tab, R.id.txtEmps));
		Spinner spin = (Spinner) tab.findViewById(R.id.spinDept1);
		assertEquals(3, spin.getCount());
		// Position 1 is Arkadaşlar; the second Ali is kept there although Aile holds the same
		// number.
		spin.setSelection(1);
		Launcher.idle();
		assertEquals(2, grid(tab).getAdapter().getCount());
		assertEquals("Ali|05321112233|Arkadaşlar", Ui.row(grid(tab), 0));
		assertEquals("Veli|05324445566|Arkadaşlar", Ui.row(grid(tab), 1));
	}

	void addPerson(KisilerActivity tab, String name, String phone, int group) {
		tab.btnKisiEkle_Click(null);
		Ui.type(R.id.txtName, name);
		Ui.type(R.id.txtAge, phone);
		((Spinner) Ui.dialog().findViewById(R.id.spinDept)).setSelection(group);
		Ui.press(BUTTON_POSITIVE);
	}

	@Test
	public void addPersonToAGroupAndRefuseBadInput() {
		KisilerActivity tab = (KisilerActivity) Launcher.openTab(menu, 2);
		// checkGSM turns +90 (532) 111-22-33 into 05321112233: it strips spaces, brackets and
		// dashes, drops the plus, drops 90 and puts 0 before the ten digits starting with 5.
		addPerson(tab, "Ayşe", "+90 (532) 111-22-33", 1);
		Spinner spin = (Spinner) tab.findViewById(R.id.spinDept1);
		spin.setSelection(1);
		Launcher.idle();
		assertEquals("Ayşe|05321112233|Arkadaşlar", Ui.row(grid(tab), 0));

		addPerson(tab, "", "05321112299", 1);
		assertEquals(tab.getString(R.string.kisiekleText01), Ui.message());
		// 02121112233 loses its leading 0 and leaves 2121112233, which does not start with 5, so
		// checkGSM gives null.
		addPerson(tab, "Can", "02121112233", 1);
		assertEquals(tab.getString(R.string.kisiekleText02), Ui.message());
		// 0532 111 22 33 normalizes to Ayşe's number in the same group, so CountEmp refuses it and
		// the grid keeps one row.
		addPerson(tab, "Can", "0532 111 22 33", 1);
		assertEquals(tab.getString(R.string.kisiekleText03), Ui.message());
		assertEquals(1, grid(tab).getAdapter().getCount());

		// Adding Ayşe set General.deptID to 2, and the reopened tab shows her group again.
		KisilerActivity again = (KisilerActivity) Launcher.openTab(menu, 2);
		assertEquals("Ayşe|05321112233|Arkadaşlar", Ui.row(grid(again), 0));
	}

	@Test
	public void tappingAPersonEditsOrDeletesThem() {
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 1));
		KisilerActivity tab = (KisilerActivity) Launcher.openTab(menu, 2);
		Ui.tap(grid(tab), 0);
		Ui.type(R.id.txtDelName, "Ali Can");
		// 5334445566 has no 0 or 90 prefix and is ten digits starting with 5, so it becomes
		// 05334445566; checkEmp keeps Ali's id for UpdateEmp.
		Ui.type(R.id.txtDelAge, "5334445566");
		((Spinner) Ui.dialog().findViewById(R.id.spinDiagDept)).setSelection(2);
		Ui.press(BUTTON_POSITIVE);
		Cursor c = db.getEmpByDept("Kişilerim");
		c.moveToFirst();
		assertEquals("Ali Can 05334445566", c.getString(1) + " " + c.getString(2));
		c.close();

		((Spinner) tab.findViewById(R.id.spinDept1)).setSelection(2);
		Launcher.idle();
		Ui.tap(grid(tab), 0);
		Ui.press(BUTTON_NEUTRAL);
		assertEquals(0, grid(tab).getAdapter().getCount());
	}

	@Test
	public void checkGSMGivesOneFormForEachWayOfWritingAMobileNumber() {
		for (String tel : new String[] { "05321112233", "5321112233", "+90 532 111 22 33", "90(532)111-2233", "0 532 111 22 33" })
			assertEquals(tel, "05321112233", General.checkGSM(tel));
		// These fail in turn on the 0212 prefix, nine digits, eleven digits, a country code other
		// than 90, a letter, the empty string failing [0-9]+, and null.
		for (String tel : new String[] { "02121112233", "0532111223", "053211122334", "+44 7911 123456", "0532a112233", "", null })
			assertNull(tel, General.checkGSM(tel));
	}

	@Test
	public void databaseRulesForPeopleAndGroups() {
		KisilerModel ali = new KisilerModel("Ali", "05321112233", 1);
		db.AddEmployee(ali);
		db.AddEmployee(new KisilerModel("Ali", "05321112233", 2));
		db.AddEmployee(new KisilerModel("Veli", "05324445566", 2));
		// Only the first Ali shares both number and group; once ali carries id 1, that row no
		// longer counts against itself, which an edit relies on.
		assertEquals(1, db.CountEmp(ali));
		ali.SetID(1);
		assertEquals(0, db.CountEmp(ali));
		assertEquals(2, db.getCount());

		GruplarModel friends = new GruplarModel("Arkadaşlar");
		friends.SetID(2);
		db.DeleteDeptEmp(friends);
		assertEquals(1, db.getCount());
		assertEquals(0, db.getEmpByDept("Arkadaşlar").getCount());
		try {
			// The database itself must refuse a person whose group id has no group row.
			db.getWritableDatabase().insertOrThrow(DatabaseHelper.tblKisiler, null, values("Can", 2));
			fail("a person in a missing group was stored");
		} catch (SQLiteException expected) {
		}
	}

	static android.content.ContentValues values(String name, int group) {
		android.content.ContentValues cv = new android.content.ContentValues();
		cv.put(DatabaseHelper.colIsim, name);
		cv.put(DatabaseHelper.colTelefon, "05320000000");
		cv.put(DatabaseHelper.colGrup, group);
		return cv;
	}
}
