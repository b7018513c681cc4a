/*
 * Keeps a foreground notification up while a ScreenOffReceiver listens for screen on and off
 * broadcasts. Each start command first undoes any earlier registration through stopService, then
 * posts the notification, which opens Main when tapped, and registers the receiver again.
 * onDestroy unregisters the receiver and removes the notification. Exceptions in these steps are
 * swallowed.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

// Foreground service that registers a receiver for screen on/off broadcasts.
public class ShakeDetectService extends Service
{
	/**
	 * Static flag: stopService does nothing unless it is true, and onStartCommand sets it before
	 * registering the receiver.
	 */
	public static boolean serviceStarted = false;

	BroadcastReceiver mReceiver = new ScreenOffReceiver();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		stopService();

		try
		{

			Notification notification = new Notification(
					R.drawable.ic_status_bar_service,
					getString(R.string.service_start_text),
					System.currentTimeMillis());

			String contentTitle = getString(R.string.app_name);

			String contentText = getString(R.string.click_to_configure);

			Intent notificationIntent = new Intent(ShakeDetectService.this,
					Main.class);
			PendingIntent contentIntent = PendingIntent.getActivity(
					ShakeDetectService.this, 0, notificationIntent, 0);

			// FLAG_NO_CLEAR keeps the notification from being removed when the user clears
			// notifications.
			notification.flags = Notification.FLAG_NO_CLEAR;

			notification.setLatestEventInfo(this, contentTitle, contentText,
					contentIntent);

			serviceStarted = true;

			startForeground(4, notification);

			android.util.Log.d("Service", "Calling start service! " + serviceStarted);

			startService();
		}
		catch (Exception e)
		{
		}
		// The system restarts the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; clients can only start the service.
		return null;
	}

	public void onDestroy()
	{
		super.onDestroy();
		stopService();

		stopForeground(true);

	}

	private void stopService()
	{

		if (serviceStarted)
		{
			stopForeground(true);
			serviceStarted = false;

			try
			{
				if (mReceiver == null) mReceiver = new ScreenOffReceiver();
				unregisterReceiver(mReceiver);
			}
			catch (Exception e)
			{

			}
		}
	}

	private void startService()
	{

		try
		{
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);

			if (mReceiver == null) mReceiver = new ScreenOffReceiver();

			registerReceiver(mReceiver, filter);

			serviceStarted = true;

			android.util.Log.d("Service", "Started service! " + serviceStarted);

		}
		catch (Exception e)
		{
		}
	}
}
