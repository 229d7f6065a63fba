/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
 * does not have. It holds a few contacts, some without a phone number, in an in-memory table and
 * answers ContactsContract.Contacts.CONTENT_URI queries with the caller's projection, selection and
 * sort order (ImportPlayerFromContacts asks for _id, display_name and has_phone_number where
 * has_phone_number='1'). delete empties it, for an empty contact list. Nothing in the app refers
 * to it: the start command and the tests register it with Robolectric.setupContentProvider.
 */
package fi.velrivio.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase contacts;

	@Override
	public boolean onCreate() {
		contacts = SQLiteDatabase.create(null);
		contacts.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER)");
		contacts.execSQL("INSERT INTO contacts (display_name, has_phone_number) VALUES"
				+ " ('Matti Meikäläinen', 1), ('anna', 1), ('Bob', 1), ('Carl No-Phone', 0), ('Dora No-Phone', 0)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return contacts.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return contacts.delete("contacts", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The app only reads contacts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app only reads contacts");
	}
}
