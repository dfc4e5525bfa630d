package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * Stands in for the phone's contacts: Robolectric has no contacts provider. It keeps the phone
 * numbers inserted through it, each with its contact's display name, and answers a query with its
 * projection, selection, arguments and sort order.
 */
public class Contacts extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the stand-in under the contacts authority. */
	public static void install() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, " + ContactsContract.Contacts.DISPLAY_NAME + " TEXT, "
				+ Phone.NUMBER + " TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(Phone.CONTENT_URI, String.valueOf(db.insert("phones", null, values)));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return Phone.CONTENT_TYPE;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("phones", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("phones", values, selection, selectionArgs);
	}
}
