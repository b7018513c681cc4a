/*
 * Starts Main with bootFinished set to true on any broadcast it receives; NEW_TASK is required
 * because a receiver's context is not an activity.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("_TESTING_", "BOOT RECEIVER!");
		
		Intent i = new Intent(context, Main.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("bootFinished", true);
		context.startActivity(i);
	}
}
