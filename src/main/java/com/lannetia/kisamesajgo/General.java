package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Members shared by the screens: the tab host, the dialogs of the groups and people tabs, the
 * import and backup helpers, and the list adapters.
 */
public class General {

	/** Set by MenuActivity.addTab; TamamActivity switches tabs through it. */
	public static TabHost tabHost;

	/** The group last chosen in a dialog; KisilerActivity reselects it in its spinner. */
	public static long deptID = 0;

	public static PowerManager.WakeLock wl(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "kisamesajgo:screen");
	}

	/**
	 * Asks whether to leave. On yes, backs up first when the settings tab's backup box is ticked,
	 * then closes the tab host, which closes its tabs with it.
	 */
	public static void exit(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.exitText)
				.setPositiveButton(R.string.yesText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE).getBoolean("saveLogin", false))
							Yedekle(activity);
						Activity host = activity.getParent() != null ? activity.getParent() : activity;
						host.finish();
					}
				})
				.setNegativeButton(R.string.noText, null)
				.show();
	}

	public static void CatchError(Activity activity, String title, String message) {
		ShowEmpAddedAlert(activity, title, message, activity.getResources().getString(R.string.tamamText));
	}

	public static void ShowEmpAddedAlert(Activity activity, String title, String message, String button) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(button, null).show();
	}

	private static void refuse(Activity activity, int message) {
		CatchError(activity, activity.getResources().getString(R.string.hataText), activity.getResources().getString(message));
	}

	/** Fills the spinner with the groups: txtDeptName shows the name, and the row id is the group id. */
	public static void ManageDeptSpinner(Context context, Spinner spin) {
		Cursor c = new DatabaseHelper(context).getAllDepts();
		SimpleCursorAdapter ca = new SimpleCursorAdapter(context, R.layout.deptspinnerrow, c,
				new String[] { DatabaseHelper.colGrupAdi, "_id" }, new int[] { R.id.txtDeptName, R.id.txtDeptID });
		spin.setAdapter(ca);
	}

	private static void selectDept(Spinner spin, long id) {
		for (int i = 0; i < spin.getCount(); i++) {
			if (spin.getItemIdAtPosition(i) == id) {
				spin.setSelection(i);
				break;
			}
		}
	}

	public static AlertDialog ShowDeptAddDialog(final Activity activity) {
		View v = activity.getLayoutInflater().inflate(R.layout.grupekle, null);
		final EditText txtName = (EditText) v.findViewById(R.id.txtDeptName);
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.grupekleText)
				.setView(v)
				.setPositiveButton(R.string.ekleText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GruplarModel dept = new GruplarModel(txtName.getText().toString().trim());
						if (checkDept(activity, dept))
							new DatabaseHelper(activity).AddDept(dept);
					}
				})
				.setNegativeButton(R.string.vazgecText, null)
				.create();
	}

	/** Refuses an empty name and one another group already has. */
	private static boolean checkDept(Activity activity, GruplarModel dept) {
		if (dept.getDeptName().length() == 0)
			refuse(activity, R.string.grupekleText01);
		else if (new DatabaseHelper(activity).CountDeptEmp(dept) > 0)
			refuse(activity, R.string.grupekleText02);
		else
			return true;
		return false;
	}

	public static AlertDialog ShowEditDialog(final Activity activity, final GruplarModel dept) {
		View v = activity.getLayoutInflater().inflate(R.layout.depteditdialog, null);
		final EditText txtName = (EditText) v.findViewById(R.id.txtDelDeptName);
		txtName.setText(dept.getDeptName());
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.grupdetayText)
				.setView(v)
				.setPositiveButton(R.string.tamamText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GruplarModel renamed = new GruplarModel(txtName.getText().toString().trim());
						renamed.SetID(dept.getID());
						if (checkDept(activity, renamed))
							new DatabaseHelper(activity).UpdateDeptEmp(renamed);
					}
				})
				.setNeutralButton(R.string.silText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DatabaseHelper(activity).DeleteDeptEmp(dept);
					}
				})
				.setNegativeButton(R.string.vazgecText, null)
				.create();
	}

	public static AlertDialog ShowAddDialog(final Activity activity) {
		View v = activity.getLayoutInflater().inflate(R.layout.kisiekle, null);
		final EditText txtName = (EditText) v.findViewById(R.id.txtName);
		final EditText txtAge = (EditText) v.findViewById(R.id.txtAge);
		final Spinner spinDept = (Spinner) v.findViewById(R.id.spinDept);
		ManageDeptSpinner(activity, spinDept);
		selectDept(spinDept, deptID);
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.kisiekleText)
				.setView(v)
				.setPositiveButton(R.string.ekleText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						KisilerModel emp = checkEmp(activity, txtName, txtAge, spinDept, 0);
						if (emp != null)
							new DatabaseHelper(activity).AddEmployee(emp);
					}
				})
				.setNegativeButton(R.string.vazgecText, null)
				.create();
	}

	/**
	 * Reads a person from a dialog. An empty name, a number that checkGSM refuses, and a number
	 * that another person of that group has are refused with a message and give null. Else the
	 * group becomes deptID.
	 */
	private static KisilerModel checkEmp(Activity activity, EditText txtName, EditText txtAge, Spinner spinDept, int id) {
		String name = txtName.getText().toString().trim();
		String gsm = checkGSM(txtAge.getText().toString());
		if (name.length() == 0) {
			refuse(activity, R.string.kisiekleText01);
			return null;
		}
		if (gsm == null) {
			refuse(activity, R.string.kisiekleText02);
			return null;
		}
		KisilerModel emp = new KisilerModel(name, gsm, (int) spinDept.getSelectedItemId());
		emp.SetID(id);
		if (new DatabaseHelper(activity).CountEmp(emp) > 0) {
			refuse(activity, R.string.kisiekleText03);
			return null;
		}
		deptID = emp.getDept();
		return emp;
	}

	public static AlertDialog ShowEditDialog(final Activity activity, final KisilerModel emp) {
		View v = activity.getLayoutInflater().inflate(R.layout.editdialog, null);
		final EditText txtName = (EditText) v.findViewById(R.id.txtDelName);
		final EditText txtAge = (EditText) v.findViewById(R.id.txtDelAge);
		final Spinner spinDept = (Spinner) v.findViewById(R.id.spinDiagDept);
		txtName.setText(emp.getName());
		txtAge.setText(emp.getAge());
		ManageDeptSpinner(activity, spinDept);
		selectDept(spinDept, emp.getDept());
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.kisidetayText)
				.setView(v)
				.setPositiveButton(R.string.tamamText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						KisilerModel edited = checkEmp(activity, txtName, txtAge, spinDept, emp.getID());
						if (edited != null)
							new DatabaseHelper(activity).UpdateEmp(edited);
					}
				})
				.setNeutralButton(R.string.silText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DatabaseHelper(activity).DeleteEmp(emp);
					}
				})
				.setNegativeButton(R.string.vazgecText, null)
				.create();
	}

	/**
	 * A Turkish mobile number in any of its written forms gives "05" and nine digits; anything
	 * else gives null.
	 */
	public static String checkGSM(String tel) {
		if (tel == null)
			return null;
		String s = tel.replaceAll("[\\s()-]", "");
		if (s.startsWith("+"))
			s = s.substring(1);
		if (!s.matches("[0-9]+"))
			return null;
		if (s.startsWith("90"))
			s = s.substring(2);
		else if (s.startsWith("0"))
			s = s.substring(1);
		return s.length() == 10 && s.startsWith("5") ? "0" + s : null;
	}

	/** Lists the files of the data folder; choosing one opens DosyaActivity on it. */
	public static AlertDialog ShowFolderDialog(final Activity activity) {
		FileCache fileCache = new FileCache(activity, "data");
		View v = activity.getLayoutInflater().inflate(R.layout.dosyasec, null);
		final Spinner spin = (Spinner) v.findViewById(R.id.spin);
		TextView txt = (TextView) v.findViewById(R.id.txt);
		String[] files = fileCache.cacheDir.list();
		if (files == null)
			files = new String[0];
		Arrays.sort(files);
		String where = String.format(activity.getResources().getString(R.string.sdcardText), fileCache.cacheDir.getPath());
		if (files.length == 0)
			where = activity.getResources().getString(R.string.bilgiText01) + "\n" + where;
		txt.setText(where);
		spin.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, files));
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.dosyasecText)
				.setView(v)
				.setPositiveButton(R.string.devamText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (spin.getSelectedItem() != null) {
							Intent intent = new Intent(activity, DosyaActivity.class);
							intent.putExtra("filename", spin.getSelectedItem().toString());
							activity.startActivity(intent);
						}
					}
				})
				.setNegativeButton(R.string.vazgecText, null)
				.create();
	}

	/** Imports "name|phone" entries into the chosen group and shows the three counts. */
	public static AlertDialog ShowRehberDialog(final Activity activity, final ArrayList<String> numbers) {
		View v = activity.getLayoutInflater().inflate(R.layout.rehberdialog, null);
		final Spinner spinDept = (Spinner) v.findViewById(R.id.spinDept);
		ManageDeptSpinner(activity, spinDept);
		selectDept(spinDept, deptID);
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.aktarText)
				.setView(v)
				.setPositiveButton(R.string.aktarText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						deptID = spinDept.getSelectedItemId();
						ContentValues cv = new DatabaseHelper(activity).BulkInsert(numbers, (int) deptID);
						String message = String.format(activity.getResources().getString(R.string.aktarText01), cv.getAsString("t"))
								+ "\n" + String.format(activity.getResources().getString(R.string.aktarText02), cv.getAsString("e"))
								+ "\n" + String.format(activity.getResources().getString(R.string.aktarText03), cv.getAsString("m"));
						ShowEmpAddedAlert(activity, activity.getResources().getString(R.string.aktarText04), message,
								activity.getResources().getString(R.string.tamamText));
					}
				})
				.setNegativeButton(R.string.vazgecText, null)
				.create();
	}

	/** Writes every person as "name TAB phone TAB group", the file that HakkindaActivity restores. */
	public static void Yedekle(Activity activity) {
		Cursor c = new DatabaseHelper(activity).getAllEmployees();
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(new FileCache(activity, "backup").getFile("db")));
			while (c.moveToNext())
				out.write(c.getString(0) + "\t" + c.getString(1) + "\t" + c.getString(2) + "\n");
			out.close();
			Toast.makeText(activity, activity.getResources().getString(R.string.backupText02), Toast.LENGTH_SHORT).show();
		} catch (IOException ex) {
			CatchError(activity, activity.getResources().getString(R.string.hataText), ex.toString());
		} finally {
			c.close();
		}
	}

	/**
	 * A folder of the app's, under the given name, on the phone's external storage where the user
	 * can put files; in the app's own files when no card is mounted. Made when missing.
	 */
	public static class FileCache {
		private File cacheDir;

		public FileCache(Context context, String folder) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				cacheDir = new File(Environment.getExternalStorageDirectory(), "kisamesajgo/" + folder);
			else
				cacheDir = new File(context.getFilesDir(), folder);
			if (!cacheDir.exists())
				cacheDir.mkdirs();
		}

		public File getFile(String name) {
			return new File(cacheDir, name);
		}
	}

	/** A row's model that keeps whether the row is ticked. */
	interface Selectable {
		boolean isSelected();

		void setSelected(boolean selected);
	}

	/**
	 * Rows with a check box whose tick is kept in the row's model, so that a fresh view from
	 * getView(i, null, null) shows it and a tick on it reaches the model.
	 */
	private abstract static class CheckAdapter<T extends Selectable> extends ArrayAdapter<T> {
		private final Activity context;
		private final int layout;

		CheckAdapter(Activity context, int layout, List<T> list) {
			super(context, layout, list);
			this.context = context;
			this.layout = layout;
		}

		abstract void show(View view, T item);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : context.getLayoutInflater().inflate(layout, null);
			final T item = getItem(position);
			CheckBox check = (CheckBox) view.findViewById(R.id.check);
			check.setOnCheckedChangeListener(null);
			show(view, item);
			check.setChecked(item.isSelected());
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.setSelected(isChecked);
				}
			});
			return view;
		}
	}

	private static void setText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/** SMSActivity's group rows: the group's name and number of people, and its id. */
	public static class SmsAdapter extends CheckAdapter<SMSModel> {
		public SmsAdapter(Activity context, List<SMSModel> list) {
			super(context, R.layout.smsrowbuttonlayout, list);
		}

		void show(View view, SMSModel item) {
			setText(view, R.id.id, item.getId());
			setText(view, R.id.grup, item.getIsim());
			setText(view, R.id.kayit, item.getKayit());
		}
	}

	/** RehberActivity's contact rows. */
	public static class RehberAdapter extends CheckAdapter<RehberModel> {
		public RehberAdapter(Activity context, List<RehberModel> list) {
			super(context, R.layout.rowbuttonlayout, list);
		}

		void show(View view, RehberModel item) {
			setText(view, R.id.name, item.getName());
			setText(view, R.id.number, item.getNumber());
		}
	}

	/** DosyaActivity's rows, one person read from the file each. */
	public static class DosyaAdapter extends CheckAdapter<DosyaModel> {
		public DosyaAdapter(Activity context, List<DosyaModel> list) {
			super(context, R.layout.dosyarowbuttonlayout, list);
		}

		void show(View view, DosyaModel item) {
			setText(view, R.id.name, item.getIsim());
			setText(view, R.id.number, item.getTelefon());
		}
	}
}
