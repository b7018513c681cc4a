/*
 * Checks the app's contact lookups against a test contacts provider held in an in-memory SQLite
 * database. One named contact gets a phone, an email and a small PNG photo, and a second contact
 * gets no name and no data. The accessor is then asked for each kind of value. Every lookup is
 * checked twice: once for a hit, and once for its fallback when nothing matches, which is an empty
 * string, -1, null, the number itself or ".".
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static com.drabeto.press.it.macro.creator.time.saver.Helpers.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/** ContactAccessorNewApi's queries against the device's contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Test
	public void queriesFindTheContactsDataOrTheirDefaults() {
		Contacts contacts = Contacts.install();
		long ann = contacts.contact("Ann");
		// Keep the phone row's own id, because getContactPhoneNumber and getPersonIdFromPhoneId
		// take a data-row id rather than a contact id.
		long phone = contacts.data(ann, Phone.CONTENT_ITEM_TYPE, "+1 555 0101", null);
		contacts.data(ann, Email.CONTENT_ITEM_TYPE, "ann@example.com", null);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 2x2 PNG, so the photo row holds bytes that decode as an image and getContactImage
		// can return non-null.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		contacts.data(ann, Photo.CONTENT_ITEM_TYPE, null, png.toByteArray());
		// A contact with a null display_name and no data rows, used for every not-found branch
		// below.
		long bare = contacts.contact(null);

		ContactAccessorNewApi accessor = ContactAccessor.getInstance();
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Intent picker = accessor.getContactPickerIntent();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, picker.getType());

		assertEquals("Ann", ContactAccessorNewApi.getContactNameFromNumber(app(), "+1 555 0101"));
		// A number with no matching phone row comes back unchanged as the "name".
		assertEquals("555 0199", ContactAccessorNewApi.getContactNameFromNumber(app(), "555 0199"));
		assertEquals("+1 555 0101", accessor.getContactPhoneNumber(app(), phone));
		// No row was ever given id 999, so this and the -1 check below exercise the not-found
		// paths.
		assertEquals("", accessor.getContactPhoneNumber(app(), 999));
		assertEquals("Ann", accessor.getContactName(app(), ann));
		assertEquals("", accessor.getContactName(app(), bare));
		assertEquals("ann@example.com", accessor.getContactEmail(activity, ann));
		assertEquals("", accessor.getContactEmail(activity, bare));
		assertEquals(ann, accessor.getPersonIdFromPhoneId(app().getContentResolver(), phone));
		assertEquals(-1, accessor.getPersonIdFromPhoneId(app().getContentResolver(), 999));
		assertNotNull(accessor.getContactImage(app(), ann));
		assertNull(accessor.getContactImage(app(), bare));
		// The photo URI is the contact's own content URI when a photo row exists, and "." when
		// there is none.
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + ann, ContactAccessorNewApi.getContactPhotoUriString(app(), ann));
		assertEquals(".", ContactAccessorNewApi.getContactPhotoUriString(app(), bare));
	}
}
