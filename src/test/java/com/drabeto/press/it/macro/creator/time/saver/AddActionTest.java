/*
 * Robolectric tests that drive AddActionActivity through its button labels and dialogs, then read
 * back what the Sugar table holds. setUp marks the camera, flash, microphone and telephony as
 * present, so every hardware-bound action is offered. Single tests switch features off, install
 * packages or fill in contacts. saveDialog is the shared ending: it checks the sequence dialog,
 * saves, and empties the table. The strings compared are the app's English texts, so changing a
 * label or a toast text breaks these tests.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static com.drabeto.press.it.macro.creator.time.saver.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** Adding actions through AddActionActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddActionTest {

	private ShadowPackageManager device;
	private AddActionActivity activity;

	@Before
	public void setUp() {
		device = shadowOf(app().getPackageManager());
		for (String feature : new String[] { PackageManager.FEATURE_CAMERA_ANY, PackageManager.FEATURE_CAMERA_FLASH,
				PackageManager.FEATURE_MICROPHONE, PackageManager.FEATURE_TELEPHONY }) {
			device.setSystemFeature(feature, true);
		}
		// setup() takes the activity through create, start and resume, so it is on screen before
		// the first press.
		activity = Robolectric.buildActivity(AddActionActivity.class).setup().get();
	}

	/**
	 * Finds the view showing label anywhere in the window and clicks it, then calls idle() before
	 * the test looks for dialogs or toasts.
	 */
	private void press(String label) {
		withText(activity.getWindow().getDecorView(), label).performClick();
		idle();
	}

	/** Checks the open sequence dialog, saves it and returns the one stored action. */
	private Action saveDialog(String title, int count) {
		Dialog dialog = dialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(count + " times", text(dialog, R.id.screen_off_on_count_tv));
		// A new action shows no delete button.
		assertEquals(View.GONE, dialog.findViewById(R.id.delete_btn).getVisibility());
		click(dialog, R.id.save_btn);
		assertEquals("Action added", toast());
		assertFalse(dialog.isShowing());
		List<Action> stored = Action.listAll(Action.class);
		assertEquals(1, stored.size());
		// Emptying the table keeps later saves in the same test from clashing with this count, or
		// from reaching the lite limit that sequenceRules shows at two actions.
		Action.deleteAll(Action.class);
		return stored.get(0);
	}

	private static void assertAction(Action action, int type, int count, String extraParam, String description) {
		assertEquals(String.valueOf(type), action.getActionType());
		assertEquals(String.valueOf(count), action.getScreenSequence());
		assertEquals(extraParam, action.getExtraParam());
		assertEquals(description, action.getParamForDescription());
	}

	@Test
	public void eachButtonOpensItsDialogAndSaveStoresTheAction() {
		// Each row holds the button label, the expected type code and the default count. These
		// types store an empty extraParam and description.
		String[][] buttons = { { "Start camera", "2", "3" }, { "Say the time", "7", "2" }, { "Flashlight", "0", "2" },
				{ "Take a picture", "1", "3" }, { "Fake incoming call", "8", "5" }, { "Voice memo", "5", "3" } };
		for (String[] button : buttons) {
			press(button[0]);
			int count = Integer.parseInt(button[2]);
			assertAction(saveDialog(button[0], count), Integer.parseInt(button[1]), count, "", "");
		}
		// Toggle setting opens a chooser first. Picking Wi-Fi then opens the sequence dialog, with
		// "wifi" as the extra param.
		press("Toggle setting");
		click(dialog(), R.id.toggle_wifi_mode);
		assertAction(saveDialog("Toggle Wi-Fi", 2), 6, 2, "wifi", "WiFi on/off");
	}

	@Test
	public void missingHardwareGivesItsToastAndNoDialog() {
		// With every feature off, each hardware-bound button only shows a toast: no dialog opens,
		// and Call contact starts no picker.
		device.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
		device.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		device.setSystemFeature(PackageManager.FEATURE_MICROPHONE, false);
		device.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		String[][] cases = { { "Take a picture", "This device has no camera" }, { "Flashlight", "This device has no flashlight" },
				{ "Voice memo", "This device has no microphone" }, { "Call contact", "This device cannot make calls" } };
		for (String[] pair : cases) {
			press(pair[0]);
			assertEquals(pair[1], toast());
		}
		assertNull(dialog());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void sequenceRules() {
		// The stored action uses count 2, which is Flashlight's default, so the first save is
		// refused and the table keeps one row.
		store(7, 2, "", "");
		press("Flashlight");
		click(dialog(), R.id.save_btn);
		assertEquals("Another action already uses this count", toast());
		assertEquals(1, Action.listAll(Action.class).size());

		((SeekBar) dialog().findViewById(R.id.screen_off_on_seekbar)).setProgress(2);
		// Progress 2 shows 4 times, so the count is progress plus 2, and progress 0 means the
		// minimum count of 2.
		assertEquals("4 times", text(dialog(), R.id.screen_off_on_count_tv));
		click(dialog(), R.id.save_btn);
		assertEquals(2, Action.listAll(Action.class).size());

		// Take a picture defaults to 3, which clashes with neither stored count, so this refusal
		// comes from the limit of two actions. Nothing is stored, and the Full version dialog
		// shows instead.
		press("Take a picture");
		click(dialog(), R.id.save_btn);
		assertEquals(2, Action.listAll(Action.class).size());
		AlertDialog limit = (AlertDialog) dialog();
		assertTrue(limit.isShowing());
		assertEquals("Full version", shadowOf(limit).getTitle().toString());
	}

	@Test
	public void editingRefusesAnotherActionsCount() {
		Action first = store(7, 2, "", "");
		store(0, 3, "", "");
		// Opens the dialog as Main does for a tapped row, passing first as the action being
		// edited.
		AddActionActivity.showChooseSequenceDialog(activity, 7, "Say the time", 2, 0, "", "", first);
		((SeekBar) dialog().findViewById(R.id.screen_off_on_seekbar)).setProgress(1);
		// Progress 1 gives count 3, which the second action holds, so the edit is refused and both
		// rows stay.
		click(dialog(), R.id.save_btn);
		assertEquals("Another action already uses this count", toast());
		assertEquals(2, Action.listAll(Action.class).size());
	}

	/**
	 * Registers a package with the shadow package manager. The flags decide whether it counts as a
	 * system app.
	 */
	private static void install(String packageName, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(app().getPackageManager()).installPackage(info);
	}

	@Test
	public void appChooserListsUserAppsByLabel() {
		install("com.example.zeta", "Zeta", 0);
		install("com.example.alpha", "Alpha", 0);
		install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
		press("Start app");

		ListView list = dialog().findViewById(R.id.list);
		// The system-flagged package is left out, so only the two user apps are listed.
		assertEquals(2, list.getAdapter().getCount());
		// Rows are sorted by label, so Alpha comes first although it was installed second.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alpha", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		assertEquals("Zeta", ((RowItem) list.getAdapter().getItem(1)).getTitle());

		// Tapping the row picks that app. The title is built from its label, and the package name
		// becomes extraParam.
		list.performItemClick(row, 0, 0);
		idle();
		assertAction(saveDialog("Start Alpha", 5), 3, 5, "com.example.alpha", "Alpha");
	}

	private void pickContact(long contactId) {
		press("Call contact");
		// The picker is started for a result, and the test answers it with a contact URI ending in
		// the id.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		Intent answer = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)));
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
		idle();
	}

	@Test
	public void callContactByItsNumbers() {
		Contacts contacts = Contacts.install();
		long ann = contacts.contact("Ann");
		contacts.data(ann, Phone.CONTENT_ITEM_TYPE, "555-0101", null);
		long bob = contacts.contact("Bob");
		contacts.data(bob, Phone.CONTENT_ITEM_TYPE, "555-0201", null);
		contacts.data(bob, Phone.CONTENT_ITEM_TYPE, "555-0202", null);
		long cy = contacts.contact("Cy");

		pickContact(ann);
		assertAction(saveDialog("Call Ann", 3), 4, 3, "555-0101", "Ann");

		// Bob has two numbers, so a chooser lists both, and item 1 picks 555-0202.
		pickContact(bob);
		AlertDialog chooser = (AlertDialog) dialog();
		assertEquals("Pick a number", shadowOf(chooser).getTitle().toString());
		assertEquals(2, chooser.getListView().getAdapter().getCount());
		shadowOf(chooser).clickOnItem(1);
		idle();
		assertAction(saveDialog("Call Bob", 3), 4, 3, "555-0202", "Bob");

		// Clears the recorded dialogs, so the null check below sees only what Cy's pick produced.
		ShadowDialog.reset();
		pickContact(cy);
		assertEquals("This contact has no phone number", toast());
		assertNull(dialog());
	}

	@Test
	public void airplaneToggleIsHiddenFromSdk17() {
		press("Toggle setting");
		Dialog chooser = dialog();
		// At the SDK level this test runs on, the airplane entry is hidden while Wi-Fi stays.
		assertEquals(View.GONE, chooser.findViewById(R.id.toggle_airplane).getVisibility());
		assertEquals(View.VISIBLE, chooser.findViewById(R.id.toggle_wifi_mode).getVisibility());
		click(chooser, R.id.toggle_silent_mode);
		assertAction(saveDialog("Toggle silent mode", 2), 6, 2, "silent", "Silent on/off");
	}
}
