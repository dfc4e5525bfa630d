package com.lannetia.kisamesajgo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import phone.Launcher;

/** Test helpers: what the user does on dialogs and lists, and what they read there. */
class Ui {

	/** The alert on top: the latest one shown that is still showing. */
	static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing())
				return (AlertDialog) shown.get(i);
		return null;
	}

	static String message() {
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	static void type(int id, String text) {
		((EditText) dialog().findViewById(id)).setText(text);
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		Launcher.idle();
	}

	static void press(int which) {
		press(dialog(), which);
	}

	static void tap(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Launcher.idle();
	}

	/** The texts of a list's row, joined by "|". */
	static String row(AdapterView<?> list, int position) {
		return Launcher.screen(list.getAdapter().getView(position, null, list)).trim().replace("\n", "|");
	}
}
