/*
 * Runs one stored Action, looked up by the "action_id" extra, after waking the screen with a wake
 * lock and letting the window show over the keyguard. onCreate parses the action's type and either
 * builds an intent (launch an app, place a call, open CallActivity) that is started for a result,
 * or hands off to a helper. Some helpers show their own UI (flashlight, voice memo, camera button,
 * texture-view photo); others act and then finish (setting toggles, saying the time). The camera
 * field is shared by the photo and flashlight paths; it is opened lazily by openCamera and
 * released after a picture is saved or in onStop. onActivityResult finishes once a launched intent
 * returns, and onDestroy releases the wake lock and re-enables the keyguard.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

public class ActionHandlerActivity extends Activity {
	/**
	 * Created in onCreate before unlock() can disable it; onDestroy re-enables it through
	 * relock().
	 */
	private KeyguardManager.KeyguardLock keyGuardLock = null;
	/**
	 * Set to the parsed action type inside onCreate's switch; stays -1 when no action is found or
	 * parsing fails.
	 */
	private int actionType = -1;
	/**
	 * Shared by takePic, toggleFlash and SurfaceTextureImpl; null means not open, and each user
	 * opens it on demand through openCamera.
	 */
	private Camera camera;
	private TextureView mTextureView;
	/**
	 * Static, so it is fetched on the first "silent" toggle and reused by later instances of this
	 * activity.
	 */
	private static AudioManager audioManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try { 
			// The lock has to exist before unlock() disables it and before onDestroy re-enables
			// it.
			keyGuardLock = ((KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE)).newKeyguardLock("ActionHandler");
			// The screen is woken and the window is allowed over the lock screen before any action
			// runs, since several actions show UI.
			powerup();
			unlock();
			
			// A missing extras bundle throws here, and the outer catch only prints it, so no
			// finish() runs on that path.
			long actionId = getIntent().getExtras().getLong("action_id", -1);
			
			// A null result finishes the activity without doing anything.
			Action action = Action.findById(Action.class, actionId);
			if(action != null){
				Intent intent = null;
				// The type is stored as a string; a non-numeric value throws
				// NumberFormatException, which the outer catch prints.
				switch (actionType = Integer.parseInt(action.getActionType())) {
				case Constants.ACTION_TYPE_START_APP:
					PackageManager pm = getPackageManager();
					intent = new Intent(Intent.ACTION_MAIN, null);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					String packageName = action.getExtraParam();
					List<ResolveInfo> applist = pm.queryIntentActivities(intent, 0);
					boolean started = false;
					// Only a launcher activity of the stored package is targeted, and the first
					// match wins. If nothing matches, the activity finishes and starts nothing.
					for(int i=0;i<applist.size();i++){
						if(applist.get(i).activityInfo.packageName.equals(packageName)){
							intent.setClassName(packageName, applist.get(i).activityInfo.name);
							started = true;
							break;
						}
					}
					if(!started){
						intent = null;
						finish();
					}
					break;
				case Constants.ACTION_TYPE_TOGGLE_SETTING:
					handleToggleSetting(action.getExtraParam());
					break;
				case Constants.ACTION_TYPE_TAKE_PIC:
					takePic(false);
					break;
				case Constants.ACTION_TYPE_FLASHLIGHT:
					startFlashLight();
					break;
				case Constants.ACTION_TYPE_CAMERA:
					// Shows a button that starts the system image-capture activity, writing to the
					// file from getOutputPhotoFile; its result ends this activity in
					// onActivityResult.
					setContentView(R.layout.start_camera);
					final TextView cameraButton = (TextView)findViewById(R.id.start_camera_tv);
					cameraButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOutputPhotoFile()));
							startActivityForResult(intent, 0);
						}
					});
					
					// Open the camera automatically after a short delay
					new Handler().postDelayed(new Runnable() {
						@Override public void run() {
							cameraButton.performClick();
						} 
					}, 300);
					break;
				case Constants.ACTION_TYPE_CALL_CONTACT:
					intent = new Intent(Intent.ACTION_CALL);
					// An extra param of "123" gives the URI "tel:123".
					intent.setData(Uri.parse("tel:"+ action.getExtraParam()));
					break;
				case Constants.ACTION_TYPE_SAY_TIME:
					// The activity finishes only when the speaker reports it is done, not when
					// this case breaks.
					new TimeSayer(this).sayTime(this, new OnTimeSayerFinishedListener() {
						@Override
						public void notifyTimeSayingFinished() {
							ActionHandlerActivity.this.finish();
						}
					});
					break;
				case Constants.ACTION_TYPE_TAKE_VOICE_MEMO:
					takeVoiceMemo();
					break;
				case Constants.ACTION_TYPE_FAKE_CALL:
					intent = new Intent(this, CallActivity.class);
					break;
				default:
					finish();
				}
				// Only start app, call contact and fake call leave an intent. Whatever result it
				// returns ends this activity in onActivityResult.
				if(intent != null){
					startActivityForResult(intent, 0);
				}
			}else{
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Flips the one setting named "wifi", "airplane" or "silent". finish() sits outside the try,
	 * so it runs even when the toggle throws or the name matches none. A null name throws on
	 * equals and is caught.
	 */
	private void handleToggleSetting(String settingType){
		try {
			if(settingType.equals("wifi")){
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				// Transitional states count as their target: ENABLING is turned off like ENABLED,
				// and DISABLING is turned on like DISABLED. WIFI_STATE_UNKNOWN matches no case and
				// changes nothing.
				switch (wifiManager.getWifiState()) {

				case WifiManager.WIFI_STATE_ENABLED:
				case WifiManager.WIFI_STATE_ENABLING:
					wifiManager.setWifiEnabled(false);
					break;

				case WifiManager.WIFI_STATE_DISABLED:
				case WifiManager.WIFI_STATE_DISABLING:
					wifiManager.setWifiEnabled(true);
					break;

				}
			}else if(settingType.equals("airplane")){
				// Airplane mode is written only below API 17; on newer versions this branch does
				// nothing. A stored 0 becomes 1 and the broadcast carries state true.
				if (Build.VERSION.SDK_INT < 17) {
					int airplaneMode = Settings.System.getInt(this.getContentResolver(), Settings.System.AIRPLANE_MODE_ON);

					airplaneMode = airplaneMode == 0 ? 1 : 0;
					Settings.System.putInt(this.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, airplaneMode);

					Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
					intent.putExtra("state", airplaneMode == 1);
					this.sendBroadcast(intent);
				}
			}else if(settingType.equals("silent")){
				if(audioManager == null){
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				// Each stream is muted when its volume is above zero and unmuted when it is zero.
				// For example, ring volume 5 calls setStreamMute(RING, true), and 0 calls it with
				// false.
				int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				Log.d("_TESTING_", "Notification volume: " + notificationVolume);
				audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, notificationVolume > 0);
				
				int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				Log.d("_TESTING_", "Ring volume: " + ringVolume);
				audioManager.setStreamMute(AudioManager.STREAM_RING, ringVolume > 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		finish();
	}

	/**
	 * Shows the recording screen, starts a MessageRecorder and waits for it to report that
	 * recording started. The stop button then stops it, shows the saved path in a toast and
	 * finishes.
	 */
	private void takeVoiceMemo(){
		setContentView(R.layout.voice_memo);
		Main.handleFullVersionParams(this, ((MainApplication)getApplication()).isFullVersion);
		final ImageView stopButton = (ImageView)findViewById(R.id.stop_recording);
		final MessageRecorder recorder = new MessageRecorder();
		recorder.start();
		// only stop recording once we start it
		int count = 0;
		// Polls on the UI thread every 100 ms. After 50 tries, about 5 seconds, recording is
		// stopped and the activity gives up.
		while(!recorder.startedRecording){
			count++;
			if(count > 50){
				// 5 sec, something went wrong here. abort
				recorder.stopRecordingMessage();
				finish();
				return;
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopButton.setVisibility(View.GONE);
				String filename = recorder.filenameRecordingTo; 
				recorder.stopRecordingMessage();
				Toast.makeText(ActionHandlerActivity.this, ActionHandlerActivity.this.getString(R.string.file_saved_in, filename), Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void takePic(boolean silent){
		try {
			if(camera == null){
				openCamera();
			}
			
			if(silent){
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			 	audioManager.setStreamSolo(AudioManager.STREAM_SYSTEM, true);
			    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			    audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			}
		    
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				SurfaceView surfaceView = new SurfaceView(this);
				camera.setPreviewDisplay(surfaceView.getHolder());
				camera.startPreview();
				camera.takePicture(null, null, myPictureCallback_JPG); 
			}else{
				mTextureView = new TextureView(this);
			    mTextureView.setSurfaceTextureListener(new SurfaceTextureImpl());
			    setContentView(mTextureView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} 
	}
	
	/**
	 * Names the file IMG_ plus the current time in Constants.FILE_TIME_FORMAT, saves the JPEG
	 * bytes through saveImageToDevice, then releases the camera and finishes.
	 */
	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback(){

		@Override
		public void onPictureTaken(byte[] data, Camera pictureCamera) {
			Time myTime=new Time();  
			myTime.set(System.currentTimeMillis());
		    String filename = myTime.format(Constants.FILE_TIME_FORMAT);
			saveImageToDevice(data, "IMG_" + filename,".jpg", Bitmap.CompressFormat.JPEG, 100, getBaseContext());
			camera.stopPreview();
			camera.unlock();
		    camera.release();
		    // Nulling the field keeps onStop from stopping and releasing the same camera again.
		    camera = null;
		    finish();
		}};

	 /**
	  * Runs only on devices reporting FEATURE_CAMERA_FLASH; otherwise a toast is shown and the
	  * activity finishes. The torch is switched on as soon as the screen opens. Both buttons call
	  * toggleFlash, which decides from the camera's current flash mode, not from which button was
	  * tapped.
	  */
	 private void startFlashLight(){
		 try {
			boolean hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if(hasFlash){
				setContentView(R.layout.flashlight);
				Main.handleFullVersionParams(this, ((MainApplication)getApplication()).isFullVersion);
				final ImageView flashOn = (ImageView)findViewById(R.id.turn_flashlight_on_btn);
				final ImageView flashOff = (ImageView)findViewById(R.id.turn_flashlight_off_btn);
				// toggled on first open
				toggleFlash(flashOn, flashOff);
				
				flashOn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggleFlash(flashOn, flashOff);
					}
				});
				
				flashOff.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggleFlash(flashOn, flashOff);
					}
				});
				
			}else{
				Toast.makeText(this, R.string.no_flashlight, Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}
	  
	/**
	 * Opens the camera if needed and retries once after a 1 s sleep if the first open throws. If
	 * the camera is still null, getParameters throws and the outer catch finishes the activity.
	 * Mode ON or TORCH is switched OFF and the preview stopped. Any other mode, including null,
	 * becomes TORCH with the preview started. The visible button always shows the opposite action.
	 */
	private void toggleFlash(ImageView on, ImageView off){
		try {
			if(camera == null){
			    try {
			    	openCamera();
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(1000);
					} catch (Exception e1) {}
					try {
				    	openCamera();
					} catch (Exception e1) {}
				}
			}
		   	
		   	Camera.Parameters params = camera.getParameters();
	
		   	if (params.getFlashMode() != null && (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_ON) 
		   	  || params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH))){ // Turn flash off
		   		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		   		on.setVisibility(View.VISIBLE);
		   		off.setVisibility(View.GONE);
		   		try{
		   			camera.setParameters(params);
		   			camera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				} 
		   	// Turn flash on
		   	} else {
		   		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		   		on.setVisibility(View.GONE);
		   		off.setVisibility(View.VISIBLE);
		   		try {
			   		camera.setParameters(params);
			   		camera.startPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
		   	}
		} catch (Exception e) {
			e.printStackTrace(); 
			finish();
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("_TESTING_", "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);
		finish();
	}
	
	/**
	 * Held from powerup until cancelWakeLock runs in onDestroy. FULL_WAKE_LOCK with
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
	 */
	protected PowerManager.WakeLock wl;

	/**
	 * Nulling after release makes a second call a no-op. Failures are only logged.
	 */
	private void cancelWakeLock(){
		try {
			if (wl != null){
				wl.release();
				wl = null;
			}
		} catch (Exception e) {
			Log.d("ActionHandler", "Couldn't cancel wakelock: " + e);
		}
	}
	
	/**
	 * Drops any earlier lock first so a repeated call does not leave one held, then acquires a new
	 * one.
	 */
	private void powerup(){
		try {
			synchronized(this){
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				cancelWakeLock();
				
				wl = pm.newWakeLock( 
					PowerManager.FULL_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP
			  , "ActionHandler");
				
				wl.acquire();
			}
		} catch (Exception e) {
			Log.d("ActionHandler", "Couldn't powerup " + e);
		}
	}
	
	/**
	 * A failure, such as a null lock when onCreate threw before creating it, is only logged.
	 */
	private void relock(){
		try {
			synchronized (this) {
				keyGuardLock.reenableKeyguard();
			}
		} catch (Exception e) {
			Log.d("ActionHandler", "Couldn't relock device!");
		}
	}

	/**
	 * The window flags show this activity over the lock screen and dismiss it. Above API 8 the
	 * keyguard lock is also disabled, but only while the keyguard is in restricted-input mode.
	 */
	private void unlock(){
		try {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					);
			
			// Disable keyguard
			if (Build.VERSION.SDK_INT > 8){
				synchronized (this) {
					KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					if(kgMgr.inKeyguardRestrictedInputMode()) {
						keyGuardLock.disableKeyguard();
					}

				}
			}
		} catch (Exception e) {
			Log.d("ActionHandler", "Couldn't unlock device!");
		}
	}

	@Override 
	public void onDestroy(){
		cancelWakeLock();
		relock();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		if(camera != null){
			try {
				camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			try {
				camera.unlock();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			try {
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			camera = null;
			finish();
		}
	}
	
	/**
	 * Writes the bytes as they are to external storage under
	 * PICTURES_FOLDER_MAIN/PICTURES_FOLDER/name+extension, replacing an existing file, then
	 * broadcasts a media scan of the path. Errors are only printed.
	 */
	public void saveImageToDevice(byte[] data, String name, String extension, Bitmap.CompressFormat format, int q, Context applicationContext) {
		FileOutputStream out = null;
		String filename = null;
		try {
			String storagePath = Environment.getExternalStorageDirectory() + File.separator + Constants.PICTURES_FOLDER_MAIN;
			File storageFolder = new File(storagePath);
			// mkdir creates a single level, so the main folder and its subfolder are each created
			// in their own step.
			if (!storageFolder.exists()) {
				storageFolder.mkdir();
			}
			storagePath = storagePath + File.separator + Constants.PICTURES_FOLDER;
			storageFolder = new File(storagePath);
			if (!storageFolder.exists()) {
				storageFolder.mkdir();
			}
			filename = storagePath + File.separator + name + extension;
			File old = new File(filename);
			if (old.exists())
				old.delete();
			final File file = new File(filename);

			/* Creating new file */
			file.createNewFile();
			out = new FileOutputStream(file);
			BufferedOutputStream fos = new BufferedOutputStream(out);
			fos.write(data);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the file when writing failed; after a successful close this does nothing.
				if (out != null) out.close();
			    // Announces the file path with ACTION_MEDIA_SCANNER_SCAN_FILE so media apps scan it.
			    applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
				          Uri.parse("file://" + filename )));
			} catch (Exception e) {
			}
		}
	}
	
	protected Timer mPowerTimer;

	
	@SuppressLint("NewApi")
	public class SurfaceTextureImpl implements TextureView.SurfaceTextureListener{
	 
		@SuppressLint("NewApi")
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		    if(camera == null){
		    	openCamera();
		    }
		    camera.getParameters().getPreviewSize();
		    try{
			    // A failure to attach the texture is ignored, and the preview starts anyway.
			    camera.setPreviewTexture(surface);
		    }catch (Exception e) {}    
		    camera.startPreview();
		    new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// onStop may have released the camera in the meantime.
					if (camera != null) camera.takePicture(null, null, myPictureCallback_JPG); 
					
				}
			}, 500);
		    
		}
	 
		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			if(camera != null){
			    camera.stopPreview();
			    camera.release();
			}
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {}
	}
	
	 @Override
	  public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	  }
	 
	@SuppressLint("NewApi")
	private void openCamera(){
    	camera = Camera.open();
        if (camera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            camera = Camera.open(0);
        }
	}
	
	/**
	 * Builds Pictures/PICTURES_FOLDER_MAIN/IMG_<timestamp>.jpg on public external storage, or
	 * returns null when the folder cannot be created.
	 */
	private File getOutputPhotoFile() { 
		  File directory = new File(
		      Environment.getExternalStoragePublicDirectory(
		          Environment.DIRECTORY_PICTURES), Constants.PICTURES_FOLDER_MAIN);

		  if (!directory.exists() && !directory.mkdirs()) {
		    Log.e("_TESTING_", "Failed to create storage directory.");
		    return null;
		  }

		  String timeStamp =
		      new SimpleDateFormat("yyyMMdd_HHmmss", Locale.getDefault())
		          .format(new Date());
		  return new File(directory.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
	}
}
