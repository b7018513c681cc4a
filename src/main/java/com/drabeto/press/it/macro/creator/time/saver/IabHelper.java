/*
 * Wraps the store's billing binder. startSetup binds and checks support, and queryOwnedSkus and
 * launchPurchaseFlow then call through mService, so both need the connection to have come up
 * first. A purchase is held as a pending request code and listener. handleActivityResult consumes
 * that pair once, turning the result intent into an IabResult and the bought SKU. State lives in
 * mService, mSetupDone and the pending pair, which are set from service callbacks and from the
 * activity result.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (version 3): setup, the owned items and the
 * purchase flow, whose answer comes back through the activity's onActivityResult.
 */
public class IabHelper {
	/**
	 * The four named response codes. handleActivityResult and queryOwnedSkus pass any other code
	 * through as it stands.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	/**
	 * Keys of the Bundle and Intent extras that the service fills in.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	public static final String ITEM_TYPE_INAPP = "inapp";

	/**
	 * Every service call here sends this version.
	 */
	private static final int API_VERSION = 3;

	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Becomes true only after the connected service reports billing support, and is reset on
	 * disconnect. Until the service connects, mService is null.
	 */
	boolean mSetupDone = false;

	/** The purchase in progress, answered in handleActivityResult. */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		/** sku is the bought item, or null when the purchase failed. */
		void onIabPurchaseFinished(IabResult result, String sku);
	}

	public IabHelper(Context ctx) {
		// Keeps the application context, so the binding is not tied to the activity that built the
		// helper.
		mContext = ctx.getApplicationContext();
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	/**
	 * Binds to the store's billing service and reports whether in-app billing can be used. A
	 * device without the service reports BILLING_UNAVAILABLE at once.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Runs once the bind completes, so the listener is told here rather than inside
				// startSetup.
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					listener.onIabSetupFinished(new IabResult(response,
							mSetupDone ? "Setup successful." : "Billing v3 not supported."));
				} catch (Exception e) {
					// A remote failure reports ERROR and does not set mSetupDone.
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
							"Error while setting up in-app billing: " + e));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The service went away. The binder is cleared and isSetupDone turns false.
				mService = null;
				mSetupDone = false;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinned to the store's package, so the bind can reach only that app.
		serviceIntent.setPackage("com.android.vending");
		// No service answers the action, or the bind is refused. The listener then hears
		// BILLING_UNAVAILABLE at once, inside startSetup.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** The SKUs of the in-app items that the user owns. */
	public List<String> queryOwnedSkus() throws IabException {
		Bundle owned;
		try {
			// The last argument is the continuation token. Null asks for the first page, and no
			// further page is fetched here.
			owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		} catch (RemoteException e) {
			throw new IabException(BILLING_RESPONSE_RESULT_ERROR, "Error querying owned items.", e);
		}
		// A remote failure and a non-OK code both surface as IabException, so callers catch one
		// type.
		int response = owned.getInt(RESPONSE_CODE);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, "Error querying owned items.");
		}
		ArrayList<String> skus = owned.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);
		// A missing list becomes an empty one, so callers can call contains() on the result
		// without a null check.
		return skus == null ? new ArrayList<String>() : skus;
	}

	/**
	 * Asks the store for the buy intent of sku and starts it for a result under requestCode; the
	 * activity hands that result to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		try {
			// The last argument is an empty developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Stored only after the buy intent came back OK, so a refused request leaves nothing
			// new for handleActivityResult to match.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The store's screen runs over act, and its answer reaches act's onActivityResult
			// under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// This catches a RemoteException, a null pendingIntent and a refused IntentSender
			// alike. The pending listener is dropped, so a later result is ignored.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					"Failed to start the purchase: " + e), null);
		}
	}

	/**
	 * Reads the store's answer to the purchase started by launchPurchaseFlow. Returns false when
	 * the result is not that purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request, or a second result after the listener was consumed,
		// returns false so the activity can handle it itself.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback, so each purchase is reported once.
		mPurchaseListener = null;

		// Any result code other than RESULT_OK is reported as USER_CANCELED, whatever the store's
		// own code was.
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"Purchase cancelled."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK, so success then depends on the purchase data
		// being present.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			// Example: code OK with no purchase data gives ERROR (6); code 6 stays 6; code 1 stays
			// 1.
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK
					? BILLING_RESPONSE_RESULT_ERROR : response, "Purchase failed."), null);
			return true;
		}
		try {
			// The productId field of the purchase JSON is the SKU. Malformed JSON or a missing key
			// falls to the catch below.
			String sku = new JSONObject(purchaseData).getString("productId");
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), sku);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					"Failed to parse purchase data."), null);
		}
		return true;
	}
}
