/*
 * Shows a full-screen imitation of an incoming call from Private Number, in one of several layouts
 * picked by a saved preference. onCreate takes a wake lock, arms a 20-second auto-decline timer,
 * lifts the keyguard, starts vibrating and prepares the looping default ringtone on a background
 * thread. A tap in the bottom third or a hardware key answers or declines. Answering silences the
 * alert and opens InCallActivity, whose return closes this screen; declining and the timeout go
 * through finishCallScreen. The callScreenAlreadyHandled flag makes the alert stop only once and
 * keeps a ringtone prepared late from starting.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * An activity that pretends to be an incoming call
 *
 */
public class CallActivity extends Activity {
	
	private static final String LOG_TAG = "CallActivity";
	
	/** Set once the fake call screen is created */
	public static boolean currentlyInCall = false;
	
	/**
	 * Created with the activity; the ringtone thread loads it, and stopVibrateAndSound stops,
	 * releases and nulls it.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	
    /**
     * Static millisecond timestamp set in answerCall; onActivityResult subtracts it to get the
     * talk time.
     */
    static long answeredCallTime;
    
    private KeyguardManager.KeyguardLock keyGuardLock = null;
    SharedPreferences sharedPreferences = null;
    
    
    /** Wake lock held while the call screen is shown */
    protected PowerManager.WakeLock wl;
    /**
     * Runs the 20-second auto-decline; answering and finishing cancel it, and a null timer left by
     * a failed powerup is caught there.
     */
    protected Timer mPowerTimer;
    /**
     * Set once by stopVibrateAndSound under the activity's lock; the ringtone's prepared listener
     * reads it so a late ringtone stays silent.
     */
    boolean callScreenAlreadyHandled = false;
	
	@Override
    public void onCreate(Bundle state) {
		  super.onCreate(state);  
		  
		  currentlyInCall = true;
			
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  
		  callScreenAlreadyHandled = false;  
		
		try {
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);  
		    
		    // With no stored preference the native-style layout incoming23 is used, and any
		    // exception while choosing also ends in that layout.
		    int customInCallUi = sharedPreferences.getInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, Constants.CUSTOM_CALL_SCREEN_UI_NATIVE);
		    
		    int sdkVer = android.os.Build.VERSION.SDK_INT;
		    switch (customInCallUi) {
		    	case Constants.CUSTOM_CALL_SCREEN_UI_HTC: setContentView(R.layout.incoming_htc); break;
		    	case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG:
		    		setContentView(R.layout.incoming_samsung);
		    		break;
		    	case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2: 
		    		setContentView(R.layout.incoming_samsung);
		    		ImageView iv = (ImageView) findViewById(R.id.bg_image);
		    		iv.setImageResource(R.drawable.samsung_incoming2);
		    		break;
		    	default: 
		    		setContentView(R.layout.incoming23); 
		    		// On API 8 and below the default layout gets the older inc22 background.
		    		if (sdkVer <= 8) {
		    			
		    			ImageView background = (ImageView) findViewById(R.id.bg_image);
			    		background.setImageResource(R.drawable.inc22);
		    		}
		    		break;
		    	
		    }
		} catch (Exception e) {
			e.printStackTrace();			
 			
	        /* use default UI */
			setContentView(R.layout.incoming23);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Activity.KEYGUARD_SERVICE);
    	keyGuardLock = keyguardManager.newKeyguardLock("CallFakerShakerPro");
		
    	    	
    	powerup(sharedPreferences);
    	
    	unlock();

        /* catch a tap on the "decline" or "answer" area */
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relative_layout);
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
              public boolean onTouch(View v, MotionEvent event) {
                  boolean handled = false;
                  
                  // Only touches in the bottom third count: on a 900-pixel-tall view that is y
                  // above 600. There the right third declines and the left third answers, while a
                  // middle tap returns false and keeps listening. After an answer or decline the
                  // listener is removed, so later taps do nothing.
                  if (event.getY() > v.getHeight() * 2/3) {
                      if (event.getX() > v.getWidth() * 2/3) {
                    	  finishCallScreen(true, sharedPreferences, 0);
                          
                          handled = true;	                  	  
                      } else if (event.getX() < v.getWidth() / 3) {
                    	  answerCall();
                    	  
                          handled = true;
                      } else {
                          return handled;
                      }
                      
                      relativeLayout.setOnTouchListener(null);
                      
                  }
                  
                  return handled;
              }
          });

		
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (v != null) {
			// The pattern waits 500 ms, then gives nine 600 ms pulses, each followed by 1000 ms
			// off, about 15 s in all; repeat index -1 plays it once.
			v.vibrate(new long[]{500, 600, 1000, 600, 1000, 600, 1000, 600,1000, 600,1000, 600,1000, 600,1000, 600,1000, 600,1000}, -1);
		}
		
		try {
		    TextView contactNumber = (TextView) findViewById(R.id.contact_number);
		    TextView contactNumberSub = (TextView) findViewById(R.id.contact_numbersub);
		    // The caller always shows as Private Number with an empty second line; a layout
		    // lacking these views only logs.
		    contactNumber.setText("Private Number");
		    contactNumberSub.setText("");
		} catch (Exception e) {
			android.util.Log.e(LOG_TAG, "Couldn't get contact picture!");
		}
		
		/** 
		 * Play the ringtone on a background thread
		 */
		new  Thread() {
			
			public void run() {
				Uri ringtonePath = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				
				
				try {
					// On failure the retry creates a player if needed, stops one that is playing
					// and tries once more; a second failure ends the thread without ringing.
					mediaPlayer.setDataSource(CallActivity.this, ringtonePath);
				} catch (Exception e) {
					/* retry with a fresh or stopped player */
					try
					{
						if (mediaPlayer == null) {
							mediaPlayer = new MediaPlayer();
						}
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
			
						mediaPlayer.setDataSource(CallActivity.this, ringtonePath);
					} catch (Exception ex) {
						android.util.Log.e(LOG_TAG, "Couldn't play ringtone!");
						return;
					}
				}
				
				try {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					// Looping keeps it ringing until stopVibrateAndSound, which also stops a
					// looping player that has not begun playing.
					mediaPlayer.setLooping(true);
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			            public void onPrepared(MediaPlayer mp) {
			            	// A call declined before the ringtone was set up must not ring afterwards.
			            	if (!callScreenAlreadyHandled) mediaPlayer.start();			
			            }
			        });
					mediaPlayer.prepare();
				} catch (Exception e) {
					android.util.Log.e(LOG_TAG, "Couldn't play ringtone!");
				}
			}
		}.start();
		
	}
	
	/**
	 * Cancels the auto-decline, silences the alert, stamps the answer time and opens
	 * InCallActivity; the wake lock and keyguard stay as they are until that activity returns.
	 */
	private void answerCall() {
		try {
			mPowerTimer.cancel();
		} catch (Exception e) {}

		stopVibrateAndSound();
		
    	answeredCallTime = System.currentTimeMillis();

		Intent i = new Intent(this, InCallActivity.class);
		startActivityForResult(i, 10);

	}
	
    /**
     * Any returning result ends the fake call, whatever its codes: the talk time is computed, the
     * wake lock released, the keyguard re-enabled and this screen finished.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// The difference is cast to int before dividing, so 65,400 ms gives 65 seconds.
    	int duration = (int)(System.currentTimeMillis() - answeredCallTime) / 1000;  
		logCallIfNeeded(false, sharedPreferences, duration);
		
		cancelWakeLock();
		
		relock();
		
		finish();
	}
	
	private void cancelWakeLock() {
		try {
			// Nulling wl after release turns later calls into no-ops, so powerup and both
			// finishing paths can each call it.
			if (wl != null) {
				wl.release();
				wl = null;
			}
		} catch (Exception e) {
			android.util.Log.d(LOG_TAG, "Couldn't cancel wakelock: " + e);
		}
		
	}
	
	private void powerup(final SharedPreferences sp) {
		// With pref_proximity_on the lock turns the screen off while the proximity sensor is
		// covered; otherwise it is a full wake lock that turns the screen on when acquired.
		boolean proximityOn = sp.getBoolean("pref_proximity_on", false);
		
		try {
			synchronized(this) {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				cancelWakeLock();
				int flag = proximityOn ? PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK : 
					   (PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP);
				this.wl = pm.newWakeLock(flag, "FakeCallTag");
				this.wl.acquire();
				
				/* close the call screen if it is not answered in time */
				mPowerTimer = new Timer();
		        // After 20,000 ms without an answer the screen finishes as a decline; this runs on
		        // the Timer's thread, not the UI thread.
		        mPowerTimer.schedule(new TimerTask() 
		        {
		            public void run() 
		            {
		            	finishCallScreen(true, sp, 0);
		            }
		        }, 20000);
				
			}
		} catch (Exception e) {
			android.util.Log.d(LOG_TAG, "Couldn't powerup " + e);
		}			
	}
	
	private void stopVibrateAndSound() {
		try {
			synchronized(this) {
				// The check-and-set under the lock lets only the first caller through, so
				// overlapping answer, decline, key and timeout paths stop the alert once.
				if (callScreenAlreadyHandled) {
					return;
				} else {
					callScreenAlreadyHandled = true;
				}
			}
			
			// Once the player is released and nulled, later passes of this loop only cancel the
			// vibrator again.
			for (int i=0; i<3; i++) {
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				if (v != null) {
					v.cancel();		
				}
				
				if (mediaPlayer != null && (mediaPlayer.isPlaying() || mediaPlayer.isLooping())) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
			
		} catch (Exception e) {
			android.util.Log.d(LOG_TAG, "Couldn't stop vibrate and sound!");
		}
	}
	
	private void logCallIfNeeded(boolean missed, SharedPreferences sp, int callDuration) {
		// TODO: Call log
	}

	/**
	 * Shared by decline, the 20 s timeout and hardware keys. The timeout is cancelled and sound
	 * stops first, the keyguard is re-enabled only after the wake lock is released, and finish
	 * comes last.
	 */
	private void finishCallScreen(boolean isDecline, final SharedPreferences sp, int callDuration) {
		try {
			mPowerTimer.cancel();
		} catch (Exception e) {}

		stopVibrateAndSound();
		
		logCallIfNeeded(isDecline, sp, callDuration);
		
		cancelWakeLock();
		
		relock();
		
		finish();
		
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) 
	{		
		super.onConfigurationChanged(newConfig);
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
    	// Back, end-call and mute decline, and the call key answers; any other key returns false,
    	// reporting it as not consumed.
    	if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENDCALL || keyCode == KeyEvent.KEYCODE_MUTE) {
    		finishCallScreen(true, sharedPreferences, 0);
    		
    		return true;
    	} else if (keyCode == KeyEvent.KEYCODE_CALL ) {
    		answerCall();
    		
    		return true;
    	}
    	
    	return false;
		
	}

	
	private void relock() {
		try {
			synchronized(this) {
				keyGuardLock.reenableKeyguard();
			}
		} catch (Exception e) {
			android.util.Log.d(LOG_TAG, "Couldn't relock device!");
		}
	}
	
	private void unlock() {
		try {
			// FLAG_DISMISS_KEYGUARD asks the window to lift the keyguard; the KeyguardLock is also
			// disabled, but only while the device is in restricted input mode.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			synchronized(this) {
				KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
				if (keyguardManager.inKeyguardRestrictedInputMode()) { 
					keyGuardLock.disableKeyguard();				
				}
			
			}
		} catch (Exception e) {
			android.util.Log.d(LOG_TAG, "Couldn't unlock device!");
		}
	}

}
