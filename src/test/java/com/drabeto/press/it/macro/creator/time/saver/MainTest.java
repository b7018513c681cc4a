/*
 * Covers the main screen's list and buttons, the boot path, editing and deleting an action through
 * its dialog, the call-screen style chosen by manufacturer, the Log wrapper's debug switch, and
 * saving a scheduled call through Sugar. Actions are stored through Helpers before Main is built,
 * so the list reads them on create. Started services and activities are read from Robolectric's
 * records, and ShakeDetectService is built and started here to reach its foreground notification.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static com.drabeto.press.it.macro.creator.time.saver.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The main screen, boot, editing, the call-screen style, Log, Sugar. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private static String row(ListView list, int position, int id) {
		// Asks the adapter for a fresh row view with no recycled view, then reads one TextView
		// from it.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startListsActionsAndRunsTheService() {
		// Type 7 with count 3 is listed as "Say the time" / "3 times". Type 3 with a package and
		// label is listed as "Start app: Maps".
		store(7, 3, "", "");
		store(3, 5, "com.example.maps", "Maps");
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		ListView list = main.findViewById(R.id.actions_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Say the time", row(list, 0, R.id.title));
		assertEquals("3 times", row(list, 0, R.id.action_description));
		assertEquals("Start app: Maps", row(list, 1, R.id.title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.lite_version_tv).getVisibility());

		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(ShakeDetectService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the service start, so the service is built and started here to
		// obtain its foreground notification.
		Service service = Robolectric.buildService(ShakeDetectService.class, started).create().startCommand(0, 1).get();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Click to configure", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Main.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		ShadowActivity shadow = shadowOf(main);
		main.findViewById(R.id.add_action_btn).performClick();
		assertEquals(AddActionActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rate_btn).performClick();
		assertEquals(RateApp.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void bootStartsTheServiceAndShowsNoScreen() {
		// The boot broadcast must launch Main with bootFinished set to true.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent boot = shadowOf(app()).getNextStartedActivity();
		assertTrue(boot.getBooleanExtra("bootFinished", false));

		// Given that intent, Main starts the service and finishes without setting up its list.
		Activity main = Robolectric.buildActivity(Main.class, boot).create().get();
		assertTrue(main.isFinishing());
		assertNull(main.findViewById(R.id.actions_list));
		assertEquals(ShakeDetectService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void editingKeepsItsCountAndDeleteRemoves() {
		Action stored = new Action(app(), "2", "3", "0", "", "");
		stored.setId(200L); // an id past the small Longs that Java caches
		stored.save();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.findViewById(R.id.actions_list);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog dialog = dialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.delete_btn).getVisibility());
		// A stored count of "3" shows as progress 1 on the seek bar, and saving without changes
		// keeps "3".
		assertEquals(1, ((SeekBar) dialog.findViewById(R.id.screen_off_on_seekbar)).getProgress());
		click(dialog, R.id.save_btn);
		assertEquals("Action changed", toast());
		assertEquals(1, Action.listAll(Action.class).size());
		assertEquals("3", Action.listAll(Action.class).get(0).getScreenSequence());

		// Fill the receiver's static cache so the test can see that deleting an action clears it
		// to null.
		ScreenOffReceiver.actionsListCache = new ArrayList<Action>(Action.listAll(Action.class));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		click(dialog(), R.id.delete_btn);
		assertEquals(0, Action.listAll(Action.class).size());
		assertEquals(0, list.getAdapter().getCount());
		assertNull(ScreenOffReceiver.actionsListCache);
	}

	@Test
	public void samsungDeviceGetsItsCallScreenOnce() {
		// "samsung" makes Main save the Samsung call screen and set the Samsung flag. The second
		// run shows that a style already saved is left alone.
		ShadowBuild.setManufacturer("samsung");
		Robolectric.buildActivity(Main.class).setup();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		assertEquals(Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG, prefs.getInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, -1));
		assertTrue(prefs.getBoolean(Constants.IS_SAMSUNG_UI, false));
		assertFalse(prefs.getBoolean(Constants.IS_SENSE_UI, true));

		prefs.edit().putInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2).commit();
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2, prefs.getInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, -1));
	}

	@Test
	public void otherDevicesKeepTheNativeCallScreen() {
		ShadowBuild.setManufacturer("Google");
		Robolectric.buildActivity(Main.class).setup();
		// Any other manufacturer leaves no saved style, so the native call screen stays in use.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID));
	}

	@Test
	public void logPassesOnlyInDebugMode() {
		// The finally block restores debug mode, so a failure here cannot leave the static flag
		// off for later tests.
		try {
			Log.isDebugMode = false;
			Log.d("PressItLog", "hidden");
			Log.isDebugMode = true;
			Log.e("PressItLog", "shown");
		} finally {
			Log.isDebugMode = true;
		}
		// Only the message logged in debug mode reached Android's log.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PressItLog");
		assertEquals(1, logs.size());
		assertEquals("shown", logs.get(0).msg);
	}

	@Test
	public void scheduledCallIsSavedAndLoadedThroughSugar() {
		// The time is kept as a string of milliseconds.
		ScheduledCallFullDbObject call = new ScheduledCallFullDbObject(app(), "555-0100", "Boss", "Office", "1700000000000");
		long id = call.save();
		// save returns the new row's id, which findById then uses to load the same row.
		ScheduledCallFullDbObject loaded = ScheduledCallFullDbObject.findById(ScheduledCallFullDbObject.class, id);
		assertEquals("555-0100", loaded.getCallerNumber());
		assertEquals("Boss", loaded.getCallerDescription());
		assertEquals("Office", loaded.getCallerLocation());
		assertEquals("1700000000000", loaded.getTimeAsLong());
	}
}
