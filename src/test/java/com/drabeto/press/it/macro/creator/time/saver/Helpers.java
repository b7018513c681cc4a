/*
 * Static helpers the tests share, plus a contacts provider for the tests. Most helpers read
 * Robolectric state: the running application, the latest dialog and toast, and the paused main
 * looper, which idle() drains so that posted work runs. Contacts keeps contacts and their data
 * rows in an in-memory SQLite database. It maps the content URIs the app queries onto either the
 * contacts table or a "data" view joining the two tables. Provider supplies empty answers for
 * every other ContentProvider call.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What the tests share: the app, stored actions, the main looper, dialogs and toasts. */
final class Helpers {

	static MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Saves an action with its type and count as strings and the third field fixed at "0". For
	 * example, store(7, 2, "", "") saves a type-7 action with count "2".
	 */
	static Action store(int type, int count, String extraParam, String description) {
		Action action = new Action(app(), String.valueOf(type), String.valueOf(count), "0", extraParam, description);
		action.save();
		return action;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view under root whose text is text. */
	static View withText(View root, String text) {
		// Depth-first and in child order: the first match wins, and null means no view in the tree
		// shows exactly that text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The latest dialog shown anywhere in the test, not tied to one activity; null if none was
	 * shown.
	 */
	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		// Idle the main looper so that work posted by the click has run before the caller checks
		// the result.
		idle();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The device's contacts provider for the tests: contacts and their data rows (phones, emails,
	 * a photo) in SQLite, under the paths that the app queries.
	 */
	static class Contacts extends Provider {
		/**
		 * Created in onCreate; every insert and query goes through it.
		 */
		SQLiteDatabase db;

		static Contacts install() {
			// Registers under "com.android.contacts", the authority of ContactsContract URIs, so
			// the app's queries reach this provider.
			return Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		}

		long contact(String name) {
			ContentValues values = new ContentValues();
			values.put("display_name", name);
			// The returned row id is the contact's _id, because _id is an INTEGER PRIMARY KEY.
			return db.insert("contacts", null, values);
		}

		long data(long contactId, String mimetype, String data1, byte[] photo) {
			ContentValues values = new ContentValues();
			values.put("contact_id", contactId);
			values.put("mimetype", mimetype);
			values.put("data1", data1);
			// Photo bytes go in data15. It stays null for phone and email rows.
			values.put("data15", photo);
			return db.insert("raw", null, values);
		}

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
			db.execSQL("CREATE TABLE raw (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT,"
					+ " data1 TEXT, data2 INTEGER, data3 TEXT, data15 BLOB)");
			// The view adds each row's contact name, so a phone lookup can return display_name
			// from a single query.
			db.execSQL("CREATE VIEW data AS SELECT raw.*, display_name FROM raw JOIN contacts ON contacts._id = contact_id");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Routes by path segments. contacts/5/x (3 segments) gives contact 5's photo row from
			// the data view. contacts gives the contacts table, and contacts/5 gives its row 5.
			// Otherwise segment 2 picks phone rows if it is "phones" and email rows for anything
			// else, and a third segment picks that data row's _id.
			List<String> path = uri.getPathSegments();
			// Copy the args into a growable list, because Arrays.asList is fixed-size and the
			// routes below append to it.
			List<String> values = new ArrayList<String>(args == null ? new ArrayList<String>() : Arrays.asList(args));
			// "1" matches every row when there is no selection. The parentheses keep the appended
			// AND clauses from binding into an OR inside the caller's selection.
			String where = selection == null ? "1" : "(" + selection + ")";
			String table = "data";
			if (path.get(0).equals("contacts") && path.size() == 3) {
				where += " AND mimetype = ? AND contact_id = ?";
				values.add(Photo.CONTENT_ITEM_TYPE);
				values.add(path.get(1));
			} else {
				if (path.get(0).equals("contacts")) {
					table = "contacts";
				} else if (path.size() > 1) {
					where += " AND mimetype = ?";
					values.add(path.get(1).equals("phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE);
				}
				if (path.size() == (table.equals("contacts") ? 2 : 3)) {
					where += " AND _id = ?";
					values.add(uri.getLastPathSegment());
				}
			}
			// Projection and sort go straight to SQLite, so any column the app names must exist in
			// the chosen table or view.
			return db.query(table, projection, where, values.toArray(new String[0]), null, null, sort);
		}
	}

	/** A content provider of the device that answers only what a test overrides. */
	abstract static class Provider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
