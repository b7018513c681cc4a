package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.orm.SugarApp;

/**
 * Starts Sugar with the app, and holds the full-version state that the lite limit reads.
 */
public class MainApplication extends SugarApp {

	/** Set only by an owned or newly bought FULL_VERSION_SKU. */
	public boolean isFullVersion = false;

	public IabHelper mHelper;

	/** This build sells through Google Play; the Amazon build rates on Amazon's page instead. */
	public boolean IS_AMAZON_VERSION = false;

	@Override
	public void onCreate() {
		super.onCreate();

		if (!IS_AMAZON_VERSION) {
			mHelper = new IabHelper(this);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isFailure()) {
						Log.d("_TESTING_", "In-app billing setup failed: " + result.getMessage());
						return;
					}
					try {
						if (mHelper.queryOwnedSkus().contains(Constants.FULL_VERSION_SKU)) {
							isFullVersion = true;
							if (Main.onScreen != null) {
								Main.handleFullVersionParams(Main.onScreen, true);
							}
						}
					} catch (IabException e) {
						Log.e("_TESTING_", "Couldn't query owned items: " + e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Tells that the lite version keeps up to MAX_NUMBER_OF_ACTIONS_LITE_VERSION actions and
	 * offers the full version.
	 */
	public void showFullScreenDialog(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.full_version_title)
				.setMessage(activity.getString(R.string.full_version_message,
						Constants.MAX_NUMBER_OF_ACTIONS_LITE_VERSION))
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.full_version_buy, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mHelper == null || !mHelper.isSetupDone()) {
							Toast.makeText(activity, R.string.billing_not_available, Toast.LENGTH_LONG).show();
							return;
						}
						mHelper.launchPurchaseFlow(activity, Constants.FULL_VERSION_SKU,
								Constants.REQUEST_CODE_INAPP_PURCHASE,
								new IabHelper.OnIabPurchaseFinishedListener() {
									@Override
									public void onIabPurchaseFinished(IabResult result, String sku) {
										if (result.isSuccess() && Constants.FULL_VERSION_SKU.equals(sku)) {
											isFullVersion = true;
										}
									}
								});
					}
				})
				.show();
	}
}
