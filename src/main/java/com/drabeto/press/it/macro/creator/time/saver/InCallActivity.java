/*
 * Shows a portrait, title-less in-call screen whose layout is picked from a saved preference, with
 * the caller line set to "Private Number" and a running mm:ss counter. A Timer task counts seconds
 * on its own thread, stores the formatted text in counterText and posts mUpdateResults through
 * mHandler, so the TextView is only changed on the UI thread. A touch in the lower third, the
 * back, mute or end-call key, onPause (unless "pref_proximity_on" is set) and onDestroy all lead
 * to doFinish, which stops the timer and the player and finishes with RESULT_OK.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class InCallActivity extends Activity {

	private static final String LOG_TAG = "InCallActivity";

	private MediaPlayer mediaPlayer = null;

	SharedPreferences sharedPreferences = null;
	
	Timer counterTimer = new Timer();
	final Handler mHandler = new Handler();

	TextView counterView;
	
	String counterText = "00:00";
	
	/**
	 * Posted by each timer tick and runs on the UI thread; a null counterView simply skips the
	 * update.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			if(counterView != null)
				counterView.setText(counterText);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			// With no saved value the native layout is used; a value that matches no case sets no
			// content view at all.
			int customCallUi = sharedPreferences.getInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, Constants.CUSTOM_CALL_SCREEN_UI_NATIVE);
			int version = Build.VERSION.SDK_INT;
			switch (customCallUi) {
				case Constants.CUSTOM_CALL_SCREEN_UI_NATIVE:
					setContentView(R.layout.incall23);
					// SDK_INT 8 or lower swaps the background image of the native layout.
					if(version <= 8) { // Android 2.2 and older
						ImageView bg = (ImageView)findViewById(R.id.bg_image);
						bg.setImageResource(R.drawable.in22);
					}
					break;
				case Constants.CUSTOM_CALL_SCREEN_UI_HTC:
					setContentView(R.layout.incall_htc);
					break;
				case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG:
				case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2:
					setContentView(R.layout.incall_samsung);
					break;
			}
		} catch (Exception e) {
			// Any failure, such as getInt throwing ClassCastException for a non-int stored value,
			// falls back to this layout.
			setContentView(R.layout.incoming23);
		}

		final RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relative_layout);

		relativeLayout.setOnTouchListener(new OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: view height 900 gives a threshold of 600, so a touch at y=650 finishes
				// while y=500 is left unconsumed.
				boolean handled = false;
				// Touch in the lower third of the screen
				if (event.getY() > (2 * v.getHeight() / 3)) {
					// Detached first so further touch events cannot call doFinish again.
					relativeLayout.setOnTouchListener(null);
					doFinish();
					handled = true;
				}

				// true when the listener has consumed the event, false otherwise
				return handled;
			}			
		});


		TextView contactNumber = (TextView)findViewById(R.id.contact_number_incall);
        TextView contactSubnumber = (TextView)findViewById(R.id.contact_numbersub_incall);
		
		counterView = (TextView)findViewById(R.id.counter_incall);
		
		// First tick after one second and then every second, so the counter first reads "00:01".
		counterTimer.scheduleAtFixedRate(new CallTimerTask(), 1000, 1000);

		contactNumber.setText("Private Number");
        contactSubnumber.setText("");

	}
	
	/**
	 * Can be reached several times (touch, key, onPause, then onDestroy); a second Timer.cancel
	 * has no effect.
	 */
	private void doFinish() {
		counterTimer.cancel();
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			} catch (Exception ignore) {}
		}
		
		setResult(RESULT_OK);
		finish();		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Listed keys are consumed by returning true; any other key returns false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MUTE:
		case KeyEvent.KEYCODE_BACK: 
		case KeyEvent.KEYCODE_ENDCALL:
			doFinish();
			return true;
		} 		
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// When the preference is on, the screen survives a pause and ends only through a touch, a
		// key or onDestroy.
		if (!sharedPreferences.getBoolean("pref_proximity_on", false)) {
			doFinish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();	
		doFinish();
	}
	
	class CallTimerTask extends TimerTask {
		int seconds = 0;

		@Override
		public void run() {
			// Example: seconds=75 gives minutes 1 and 15 left, so "01:15"; past 99 minutes the
			// minute part grows to three digits.
			seconds++;
			int minutes = seconds / 60;
			int secondsOfMinute = seconds % 60;
			String minutesText = (minutes < 10 ? "0" : "") + String.valueOf(minutes);
			String secondsText = (secondsOfMinute < 10 ? "0" : "") + String.valueOf(secondsOfMinute);
			counterText = minutesText+":"+secondsText;

			mHandler.post(mUpdateResults);
		}		
	}
}
