/*
 * Small replacement for the push client library's GCMBroadcastReceiver, which no package registry
 * serves. Declared in the app's manifest, it hands each push message and registration answer that
 * reaches the app's package to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}
}
