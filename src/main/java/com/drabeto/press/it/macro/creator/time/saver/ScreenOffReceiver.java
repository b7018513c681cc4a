/*
 * Counts screen on and off broadcasts that arrive within two seconds of each other and, when the
 * count matches an action's screen sequence, runs that action. Each match first cancels earlier
 * scheduled action alarms. The action is launched at once if its sequence is the highest stored;
 * otherwise it is scheduled two seconds later, so another quick toggle can cancel it in favour of
 * a longer sequence. The counter and last-event time are static and shared by all instances.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class ScreenOffReceiver extends BroadcastReceiver
{

	private static boolean screenOff = false;

	private static int screenOffCounter = 0;

	private static long lastTimeScreenOff = 0;

	private long interval = 2000;

	public static List<Action> actionsListCache;

	public void onReceive(Context context, Intent intent)
	{

		// if there are no actions in DB return
		if (actionsListCache == null)
		{
			// Once set, even to an empty list, the cache is not reloaded by this method.
			actionsListCache = Action.listAll(Action.class);
		}

		if (actionsListCache == null || actionsListCache.size() == 0) return;

		// if the intent is not for screen on/off return
		if (!intent.getAction().equals(Intent.ACTION_SCREEN_ON)
				&& !intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) return;

		synchronized (this)
		{

			long currTime = System.currentTimeMillis();

			// Example with actions of sequence 2 and 3: events at 0, 1000 and 1800 ms give counts
			// 1, 2 and 3. Count 2 schedules sequence 2 for 3000 ms, and count 3 cancels it and
			// starts sequence 3 at once. Without the third event, the alarm fires at 3000 ms.
			if (lastTimeScreenOff >= currTime - interval)
			{
				++screenOffCounter;

				Log.d("_TESTING_", "ScreenOffCounter = " + screenOffCounter);

				int maxActionNumber = 0;

				for (Action action : actionsListCache)
				{
					// Screen sequence and action type go through Integer.parseInt, so both must
					// hold decimal integers.
					int actionScreenSeq = Integer.parseInt(action
							.getScreenSequence());
					if (maxActionNumber < actionScreenSeq)
						maxActionNumber = actionScreenSeq;
				}

				for (Action action : actionsListCache)
				{
					boolean foundNextAction = Integer.parseInt(action
							.getScreenSequence()) == screenOffCounter;

					if (foundNextAction)
					{
						Log.d("_TESTING_", "Found action!");

						Intent i = new Intent(context,
								ActionHandlerActivity.class);
						
						// The action type doubles as the alarm's request code, so only types below
						// ACTION_COUNT fall within the cancel loop below.
						int requestCode = Integer.parseInt(action.getActionType());

						long id = action.getId();

						AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

						for (int cancelRequestCode = 0; cancelRequestCode < Constants.ACTION_COUNT; cancelRequestCode++)
						{

							Log.d("_TESTING_",
									"Cancelling previous actions!");
							
							for (int j = 0; j < actionsListCache.size(); j++)
							{
								
								i.putExtra("action_id", actionsListCache.get(j).getId());
								PendingIntent pendingIntent = PendingIntent
										.getActivity(context, cancelRequestCode, i,
												PendingIntent.FLAG_CANCEL_CURRENT);

								
								pendingIntent.cancel();
								am.cancel(pendingIntent);
							}
						}

						i.putExtra("action_id", id);

						if (maxActionNumber == screenOffCounter)
						{
							i.addFlags(Intent
									.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						}
						else
						{
							PendingIntent pendingIntent = PendingIntent
									.getActivity(context, requestCode, i,
											PendingIntent.FLAG_CANCEL_CURRENT);

							
									am.set(AlarmManager.RTC_WAKEUP,
											currTime + interval, pendingIntent);
						}

						
					}
				}
			}
			else
			{
				screenOffCounter = 1;

				Log.d("_TESTING_", "RESTART ScreenOffCounter = "
						+ screenOffCounter);
			}

			lastTimeScreenOff = currTime;
		}
	}
}
