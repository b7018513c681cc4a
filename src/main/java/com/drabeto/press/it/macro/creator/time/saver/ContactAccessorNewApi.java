/*
 * Reads contact data through the ContactsContract provider: names, phone numbers, e-mail, photos,
 * and the link from a phone row to its contact. Each query opens a Cursor, reads the first usable
 * row or every row, and closes the cursor before returning. Lookups that find nothing return a
 * fixed fallback instead of throwing: "", -1, ".", null, the input number, or an empty list. The
 * column-name getters give the Phone and Data columns that callers read from cursors built on
 * these URIs.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/** A ContactAccessor built on the ContactsContract api.
 * **/
@SuppressWarnings("deprecation")
public class ContactAccessorNewApi extends ContactAccessor {

	/**
	 * Builds an ACTION_PICK intent over all contacts, so the picked result identifies a whole
	 * contact rather than a single phone row.
	 */
	@Override
	public Intent getContactPickerIntent() {
		// Using the new API, so we can just use the new intent. 
		Intent contactPickerIntent =
				new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
                contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                return contactPickerIntent;
	}

	@Override
	public String getNameColumn(boolean isCallerId){
		// isCallerId is ignored here and in the two column getters below, so caller-ID and normal
		// lookups read the same columns.
		return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
	}

	@Override
	public String getNumberColumn(boolean isCallerId){
		return ContactsContract.CommonDataKinds.Phone.NUMBER; 
	}

	@Override
	public String getPersonIdColumn(boolean isCallerId) {
		return ContactsContract.Data._ID;
	}

	

	/**
	 * Collects every phone row whose CONTACT_ID equals contactId, wrapping each number in a
	 * ContactData that carries only the number. Returns an empty list when the contact has no
	 * phones.
	 */
	public static ArrayList<ContactData> getContactPhoneNumbers(Context context, long contactId) {
		ArrayList<ContactData> phoneNums = new ArrayList<ContactData>();
		Cursor phonesCursor =
			context.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
					+ contactId, null, null);

		while(phonesCursor.moveToNext()) {
			String phoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			ContactData newContactData = new ContactData();
			newContactData.setPhoneNumber(phoneNumber);
			phoneNums.add(newContactData);
		}
		
		phonesCursor.close();
		
		return phoneNums;
	}
    
    @Override
	public String getContactPhoneNumber(Context context, long contactId){
		  // The id is appended to the Phone URI, so it selects a single phone data row by its row
		  // ID, not every phone of a contact. For example, id 57 gives ".../phones/57".
		  Uri contactUri = Uri.parse(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString()
					+ "/" + contactId);
			Cursor phonesCursor =
				context.getContentResolver().query(contactUri,
						null, null, null, null);

			// Closes the cursor on both exits; the result is the first non-null number, or "" when
			// there is none.
			while(phonesCursor.moveToNext()) {
				  String contactPhoneNumber = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			        if(contactPhoneNumber != null) {
			        	phonesCursor.close();
			        	return contactPhoneNumber;
			        }
			}
			
			phonesCursor.close();
			
			return "";
	}
    
    /**
     * Starts from the number itself, so the caller gets the raw number back when no contact
     * matches or the query throws.
     */
    public static String getContactNameFromNumber(Context context, String phoneNumber){
        String name = phoneNumber;
		Cursor phones = null;
		try{
		   String[] phonesProjection = new String[] {
					ContactsContract.Data._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.LABEL,
					ContactsContract.CommonDataKinds.Phone.NUMBER };
		   // PHONE_NUMBERS_EQUAL matches loosely formatted numbers against data1, the column that
		   // holds the number for phone rows. The MIMETYPE filter keeps other Data rows out.
		   phones = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					phonesProjection,
					ContactsContract.CommonDataKinds.Phone.MIMETYPE + "='"+ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE +"' AND PHONE_NUMBERS_EQUAL(data1,?)" ,
							new String[]{String.valueOf(phoneNumber)}, null);
		
			if (phones == null || !phones.moveToFirst()){
					return name;
			}
			// Index 1 is DISPLAY_NAME only because of its position in phonesProjection, so reordering
			// the projection breaks this read.
			name = phones.getString(1);
			return name;
		}catch(Exception e){
		    return name;
		}finally{
			// The finally block closes the cursor on every return path, including the catch.
			if (phones != null){
				phones.close();
				phones = null;
			}
		}
   }
    @Override
	public Drawable getContactImage(Context context, long personId){
		Drawable image = null;
		Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), personUri);
		if(photoDataStream != null) {
			Bitmap bitmap = BitmapFactory.decodeStream(photoDataStream);
			image = new BitmapDrawable(bitmap);
			try { photoDataStream.close(); } catch (IOException e) {}
		}
		return image;
	}
    
    
    /**
     * Opens the photo stream only to test that a photo exists, then closes it. Returns the
     * contact's URI as a string when a photo exists, or "." when it doesn't.
     */
    public static String getContactPhotoUriString(Context context, long personId){
    	String photoInput = ".";
		Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
		InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), personUri);
		if(photoDataStream != null) {
			photoInput = personUri.toString();
			try { photoDataStream.close(); } catch (IOException e) {}
		}
		return photoInput;
	}
    
	/**
	 * Returns "" when no row has a non-null address.
	 */
	@Override
	public String getContactEmail(Activity activityContext,
			long contactId) {
		String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA,                              
        };
		Cursor emailCursor = activityContext.getContentResolver().query(
				   ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
				   ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
				   new String[]{""+contactId}, null);

		// Return the first non-null email address.
		String email = "";
		// An exception while reading is printed and swallowed, so the method still returns "" in
		// that case.
		try{
			while(emailCursor.moveToNext()) {
				String tempEmail = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				if(tempEmail!=null){
					email = tempEmail;
					break;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			emailCursor.close();
		}
		
		return email;
	}

	@Override
	public String getContactName(Context activityContext,
			long contactId) {
		
		// Selects the contact by its _ID and returns its first non-null DISPLAY_NAME, or "" when
		// none is found. The cursor is closed on both paths.
		Cursor contactsCursor =
			activityContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					null, ContactsContract.Contacts._ID + " = "
					+ contactId, null, null);

	
		while(contactsCursor.moveToNext()) {
			 String contactName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			if(contactName != null) {
				contactsCursor.close();
				return contactName;
			}
		}
		
		contactsCursor.close();
		
		return "";
	}

	/** Given a phone number ID, this method returns the contact ID
	 * This is important when dealing with caller ID notifications to tell 
	 * if a call is related to a certain contact. 
	 * **/
	@Override
	public long getPersonIdFromPhoneId(ContentResolver rs, long phoneId) {
		Uri personPhones = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		Uri personUri = Uri.parse(personPhones.toString() + "/" + phoneId);
		// Queries the single phone row addressed by phoneId and returns -1 when that row doesn't
		// exist.
		Cursor personIdCursor =
			rs.query(personUri,
					null, null, null, null);
		
		if ( personIdCursor.getCount() < 1 ){
			personIdCursor.close();
			return -1;
		}
		
		// A new cursor sits before its first row, so getLong would fail without this move.
		personIdCursor.moveToFirst();//This is important
		
		long personId = personIdCursor.getLong(personIdCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
		personIdCursor.close();
		
		return personId;
	}
	
	
	
}
