/*
 * Tests the in-app purchase that lifts the lite limit of two actions. With no billing service on
 * the device, the buy button only shows a toast. With StandInBillingService bound under the
 * store's billing intent, a purchase request is launched, and only a completed purchase of
 * FULL_VERSION_SKU sets isFullVersion. storeOnDevice re-runs the application's onCreate, so it
 * must come before any screen is built for start-up to see the store.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static com.drabeto.press.it.macro.creator.time.saver.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.android.vending.billing.StandInBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app purchase behind the lite limit, with no store and with the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class FullVersionTest {

	/**
	 * The intent action the app binds with. The service is registered under this action and the
	 * com.android.vending package.
	 */
	private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

	/** Puts the stand-in store on the device, then starts the app again. */
	private static StandInBillingService storeOnDevice(String... owned) {
		// Any SKUs passed in are marked owned before the app asks, which covers the already-bought
		// case.
		StandInBillingService store = new StandInBillingService(app());
		for (String sku : owned) {
			store.markOwned(sku);
		}
		ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
		shadowOf(app().getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(app().getPackageManager()).addIntentFilterForService(service, new IntentFilter(BIND));
		// Makes bindService for this intent hand back the StandInBillingService object as the
		// bound binder.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"), service, store);
		app().onCreate();
		return store;
	}

	/** Tries to add a third action; returns whether it was stored, else presses the limit dialog's buy. */
	private static boolean addThird(AddActionActivity activity) {
		// Count the rows first; a larger count afterwards means the third action was saved.
		int before = Action.listAll(Action.class).size();
		withText(activity.getWindow().getDecorView(), "Fake incoming call").performClick();
		click(dialog(), R.id.save_btn);
		if (Action.listAll(Action.class).size() > before) {
			return true;
		}
		// Otherwise the save was refused and the limit dialog must be showing; its positive button
		// starts the purchase.
		AlertDialog limit = (AlertDialog) dialog();
		assertEquals("The lite version keeps up to 2 actions. Get the full version for more.",
				shadowOf(limit).getMessage().toString());
		limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return false;
	}

	private static AddActionActivity withTwoActions() {
		// Two stored actions already reach the lite limit of 2.
		store(7, 2, "", "");
		store(0, 3, "", "");
		return Robolectric.buildActivity(AddActionActivity.class).setup().get();
	}

	@Test
	public void withoutAStoreTheAppStaysLite() {
		AddActionActivity activity = withTwoActions();
		assertFalse(addThird(activity));
		assertEquals("In-app billing is not available", toast());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertFalse(app().isFullVersion);
		assertEquals(2, Action.listAll(Action.class).size());
	}

	@Test
	public void onlyACompletedPurchaseOfTheFullVersionUnlocksIt() {
		StandInBillingService store = storeOnDevice();
		idle();
		assertFalse(app().isFullVersion);
		AddActionActivity activity = withTwoActions();

		assertFalse(addThird(activity));
		assertEquals(Constants.REQUEST_CODE_INAPP_PURCHASE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// A successful result for a different SKU must leave the app lite.
		activity.onActivityResult(22, Activity.RESULT_OK, store.completePurchase("some.other.item"));
		assertFalse(app().isFullVersion);

		assertFalse(addThird(activity));
		// A cancelled purchase also leaves it lite.
		activity.onActivityResult(22, Activity.RESULT_CANCELED, null);
		assertFalse(app().isFullVersion);

		assertFalse(addThird(activity));
		// Only a completed purchase of the full-version SKU unlocks the app, after which a third
		// action is stored.
		activity.onActivityResult(22, Activity.RESULT_OK, store.completePurchase(Constants.FULL_VERSION_SKU));
		assertTrue(app().isFullVersion);
		assertTrue(addThird(activity));
	}

	@Test
	public void anOwnedFullVersionUnlocksAtStart() {
		storeOnDevice(Constants.FULL_VERSION_SKU);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle();
		assertTrue(app().isFullVersion);
		// An owned SKU found at start hides the main screen's lite notice.
		assertEquals(View.GONE, main.findViewById(R.id.lite_version_tv).getVisibility());
	}
}
