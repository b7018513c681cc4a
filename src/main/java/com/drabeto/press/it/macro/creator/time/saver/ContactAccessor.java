/*
 * Declares the contact operations the app needs (a picker intent, column names, and lookups of a
 * contact's number, image, email and name) and hands out one shared instance through
 * getInstance().
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Access to the device's contacts. The one implementation is ContactAccessorNewApi, built on the
 * ContactsContract api.
 */
public abstract class ContactAccessor {

	private static ContactAccessorNewApi sInstance;

	/**
	 * Creates the instance on the first call and returns that same object on every later call. The
	 * declared return type is the concrete class, not this abstract one.
	 */
	public static ContactAccessorNewApi getInstance() {
		if (sInstance == null) {
			sInstance = new ContactAccessorNewApi();
		}
		return sInstance;
	}

	public abstract Intent getContactPickerIntent();

	public abstract String getNameColumn(boolean isCallerId);

	public abstract String getNumberColumn(boolean isCallerId);

	public abstract String getPersonIdColumn(boolean isCallerId);

	/**
	 * Looks up by contact id, while getContactImage takes a person id; getPersonIdFromPhoneId maps
	 * a phone row id to that person id.
	 */
	public abstract String getContactPhoneNumber(Context context, long contactId);

	public abstract Drawable getContactImage(Context context, long personId);

	public abstract String getContactEmail(Activity activityContext, long contactId);

	public abstract String getContactName(Context activityContext, long contactId);

	public abstract long getPersonIdFromPhoneId(ContentResolver rs, long phoneId);
}
