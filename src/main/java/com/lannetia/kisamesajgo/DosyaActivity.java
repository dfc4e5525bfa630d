/*
 * Reads name and phone pairs from a tab-separated cached file into a checkbox list, and passes the
 * checked rows on to General.ShowRehberDialog. getList loads the file in an AsyncTask, normalizes
 * each phone with General.checkGSM, drops rejected and repeated numbers, and installs a fresh
 * adapter. btnChk checks or clears every row, with its label holding the current mode. btnDevam
 * reads the checkboxes back through the adapter, fills the static numbers list and kisi count, and
 * shows a confirmation dialog built from them. A wake lock is held from onResume to onPause.
 */
package com.lannetia.kisamesajgo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DosyaActivity extends Activity {

	/**
	 * The "data" cache holds the file named by the Intent's filename extra, which getList reads.
	 */
	General.FileCache fileCache;
	String filename;
	ListView liste;
	ProgressDialog progressDialog2;
	Button btnChk;
	/**
	 * These fields are static, so kisi, numbers and adapter are shared by every instance of this
	 * activity and by its background tasks.
	 */
	private static int kisi = 0;
	private static ArrayList<String> numbers;
	private static ArrayAdapter<DosyaModel> adapter;
	/**
	 * Acquired in onResume and released in onPause, so acquire and release calls stay paired and
	 * the lock is held only while the activity is in the foreground.
	 */
	private PowerManager.WakeLock wl;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dosya);

		fileCache = new General.FileCache(this, "data");
		wl = General.wl(getApplicationContext());

		liste = (ListView) findViewById(R.id.liste);
		// The starting Intent must carry a "filename" extra; if it has no extras at all, getExtras
		// returns null and this line throws.
		filename = getIntent().getExtras().getString("filename");

		// getList touches btnChk only in onPostExecute on the main thread, which runs after
		// onCreate returns, so btnChk is assigned by then.
		getList();

		btnChk = (Button) findViewById(R.id.btnChk);
		btnChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter = (ArrayAdapter<DosyaModel>) liste
						.getAdapter();

				// The label is the state. If it reads kaldirText, every row is unchecked and the
				// label becomes secText; otherwise every row is checked and the label becomes
				// kaldirText. The label flips before the task finishes.
				if (btnChk.getText().toString().equals(getResources().getString(
						R.string.kaldirText))) {
					btnChk.setText(getResources().getString(R.string.secText));
					if (adapter != null) {

						new AsyncTask<Void, Void, String>() {
							ProgressDialog mProgressDialog = null;

							@Override
							protected void onPreExecute() {
								mProgressDialog = ProgressDialog.show(
										DosyaActivity.this, null, getResources()
												.getString(
														R.string.loadingText),
										true);
							}

							@Override
							protected String doInBackground(Void... params) {

								// Walks the rows through the adapter's getView and sets the
								// CheckBox of each row; onPostExecute then refreshes the list.
								for (int i = adapter.getCount() - 1; i >= 0; i--) {

									CheckBox check = (CheckBox) adapter
											.getView(i, null, null).findViewById(
													R.id.check);
									check.setChecked(false);

								}
								return null;
							}

							@Override
							protected void onPostExecute(String cv) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								adapter.notifyDataSetChanged();
								// Set adapter again
								liste.setAdapter(adapter);

							}
						}.execute();

					}
				} else {

					btnChk.setText(getResources().getString(R.string.kaldirText));
					if (adapter != null) {
						new AsyncTask<Void, Void, String>() {
							ProgressDialog mProgressDialog = null;

							@Override
							protected void onPreExecute() {
								mProgressDialog = ProgressDialog.show(
										DosyaActivity.this, null, getResources()
												.getString(
														R.string.loadingText),
										true);
							}

							@Override
							protected String doInBackground(Void... params) {

								for (int i = adapter.getCount() - 1; i >= 0; i--) {

									CheckBox check = (CheckBox) adapter
											.getView(i, null, null).findViewById(
													R.id.check);
									check.setChecked(true);
								}
								return null;
							}

							@Override
							protected void onPostExecute(String cv) {
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
								adapter.notifyDataSetChanged();
								// Set adapter again
								liste.setAdapter(adapter);

							}
						}.execute();
					}
				}

			}
		});

		Button btnDevam = (Button) findViewById(R.id.btnDevam);
		btnDevam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh list and a zero count on each press, so a second press does not add to
				// the first one's entries.
				numbers = new ArrayList<String>();
				kisi = 0;

				adapter = (ArrayAdapter<DosyaModel>) liste
						.getAdapter();
				if (adapter != null) {
					new AsyncTask<Void, String, String>() {
						ProgressDialog mProgressDialog = null;

						@Override
						protected void onPreExecute() {
							mProgressDialog = ProgressDialog.show(
									DosyaActivity.this, null, getResources()
											.getString(R.string.loadingText),
									true);
						}

						@Override
						protected String doInBackground(Void... params) {

							// Rows are read from last to first, so numbers holds the checked
							// entries in reverse list order; for example, checked rows 0 and 2 put
							// row 2's entry first.
							for (int i = adapter.getCount() - 1; i >= 0; i--) {
								CheckBox check = (CheckBox) adapter
										.getView(i, null, null).findViewById(
												R.id.check);
								TextView name = (TextView) adapter.getView(i,
										null, null).findViewById(R.id.name);
								TextView number = (TextView) adapter.getView(i,
										null, null).findViewById(R.id.number);
								if (check.isChecked()) {
									String isim = name.getText().toString().trim();
									String telefon = number.getText().toString().trim();

									kisi = kisi + 1;
									numbers.add(isim + "|" + telefon);

									// Shows each checked row's name and phone in the progress
									// dialog through onProgressUpdate.
									this.publishProgress(isim
											+ " (" + telefon + ")");
								}
							}
							return null;
						}

						@Override
						protected void onProgressUpdate(String... values) {
							mProgressDialog.setMessage(values[0]);
						}

						@Override
						protected void onPostExecute(String cv) {

							// Close progressDialog
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}

							// With nothing checked, only a warning with one button appears.
							// Otherwise the message carries the count, for example 5 for five
							// checked rows, and the continue button opens the dialog built from
							// numbers.
							if (kisi == 0) {
								progressDialog2 = new ProgressDialog(
										DosyaActivity.this);
								progressDialog2.setMessage(getResources()
										.getString(R.string.raporuyariText));
								progressDialog2.setButton2(getResources()
										.getString(R.string.tamamText),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												progressDialog2.cancel();
											}
										});

								progressDialog2.show();

							} else {
								progressDialog2 = new ProgressDialog(
										DosyaActivity.this);
								progressDialog2.setMessage(String.format(
										getResources().getString(
												R.string.secilikisiText), String
												.valueOf(kisi)));
								progressDialog2.setButton(getResources()
										.getString(R.string.devamText),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// Any exception from building or showing the dialog
												// goes to General.CatchError instead of escaping the
												// click handler.
												try {
													AlertDialog diag = General.ShowRehberDialog(
															DosyaActivity.this,
															numbers);

													diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
														@Override
														public void onDismiss(
																DialogInterface dialog) {
														}
													});

													diag.show();

												} catch (Exception ex) {
													General.CatchError(
															DosyaActivity.this,
															"Hata", ex
																	.toString());
												}

											}
										});

								progressDialog2.setButton2(getResources()
										.getString(R.string.duzenleText),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												progressDialog2.cancel();
											}
										});
								progressDialog2.show();

							}
						}
					}.execute();

				}

			}
		});

		Button btnYenile = (Button) findViewById(R.id.btnYenile);
		btnYenile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getList();
			}
		});

	}

	private void getList() {

		AsyncTask<Void, String, List<DosyaModel>> task = new AsyncTask<Void, String, List<DosyaModel>>() {
			ProgressDialog mProgressDialog = null;
			String error = null;

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(DosyaActivity.this, null,
						getResources().getString(R.string.loadingText), true);
			}

			@Override
			protected List<DosyaModel> doInBackground(Void... params) {
				String isim, telefon;
				List<DosyaModel> list = new ArrayList<DosyaModel>();
				// Duplicates are judged by the normalized phone, so of two lines whose numbers
				// normalize to the same string, only the first name is kept.
				Set<String> numberSet = new HashSet<String>();
				File file = fileCache.getFile(filename);

				BufferedReader in = null;
				try {
					// Each line: name<TAB>phone
					in = new BufferedReader(new FileReader(file));
					String line;
					while ((line = in.readLine()) != null) {
						// A line without a tab, a blank one among them, holds no phone and is skipped.
						String t[] = line.split("\t");
						if (t.length < 2)
							continue;

						isim = t[0].trim();
						// A null result from checkGSM drops the line.
						telefon = General.checkGSM(t[1].trim());
						if (telefon != null)
							if (!numberSet.contains(telefon)) {
								numberSet.add(telefon);
								list.add(new DosyaModel(isim, telefon));
								this.publishProgress(isim + " ("
										+ telefon + ")");
							}
					}
				} catch (IOException e) {
					// Whatever was read before the error is returned, and the error is shown with it;
					// if the file cannot be opened, the list is empty.
					error = e.toString();
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
						}
				}

				return list;
			}

			@Override
			protected void onPostExecute(List<DosyaModel> data) {
				// Close progressDialog
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (error != null)
					Toast.makeText(DosyaActivity.this, error, Toast.LENGTH_SHORT).show();

				// A new adapter replaces the old one, and the static adapter field now points at
				// it for btnChk and btnDevam. Resetting the label to secText makes the next btnChk
				// press check every row.
				adapter = new General.DosyaAdapter(DosyaActivity.this, data);
				adapter.notifyDataSetChanged();
				liste.setAdapter(adapter);
				btnChk.setText(getResources().getString(R.string.secText));
			}

		};
		task.execute();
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
