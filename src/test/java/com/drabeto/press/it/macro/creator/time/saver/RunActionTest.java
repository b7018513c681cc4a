/*
 * Checks, under Robolectric, that screen on and off broadcasts seen by a started
 * ShakeDetectService schedule or start an action, and that ActionHandlerActivity, launched with an
 * action_id extra, carries out each action type and then finishes. run builds and sets up the
 * activity for an Action returned by Helpers' store, toggle moves the shadow clock before each
 * screen broadcast, and startedForResult takes the next intent the activity started for a result.
 * previewShows fires the camera preview's surface callback by hand. MediaStoreProvider stands in
 * for the media store by recording the path it is asked about and answering with a fixed content
 * uri.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static com.drabeto.press.it.macro.creator.time.saver.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.TextureView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.regex.Pattern;

/**
 * Screen toggles pick an action, and ActionHandlerActivity runs each type. The
 * app's classes are instrumented so that their clock is the host's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.drabeto.press.it.macro.creator.time.saver")
public class RunActionTest {

	/**
	 * setup() takes the activity through create, start and resume, so whatever the action does on
	 * launch has already happened when the controller is returned.
	 */
	private static ActivityController<ActionHandlerActivity> run(Action action) {
		Intent intent = new Intent(app(), ActionHandlerActivity.class).putExtra("action_id", action.getId());
		return Robolectric.buildActivity(ActionHandlerActivity.class, intent).setup();
	}

	/**
	 * Each call takes the next recorded start-for-result from the shadow's queue, so two calls in
	 * a row see two different starts.
	 */
	private static Intent startedForResult(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/**
	 * The shadow clock is moved before the broadcast is sent, so each screen event reaches the app
	 * millisLater milliseconds after the previous one; idle() follows so its effects are in place
	 * before the caller's asserts.
	 */
	private static void toggle(String screen, int millisLater) {
		ShadowSystemClock.advanceBy(Duration.ofMillis(millisLater));
		app().sendBroadcast(new Intent(screen));
		idle();
	}

	@Test
	public void screenTogglesStartTheActionOfTheirCount() {
		Action two = store(7, 2, "", "");
		Action three = store(8, 3, "", "");
		// The service is created and started first, because the screen broadcasts below are
		// expected to be handled through it.
		Robolectric.buildService(ShakeDetectService.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));

		toggle(Intent.ACTION_SCREEN_OFF, 0);
		toggle(Intent.ACTION_SCREEN_ON, 2500);
		toggle(Intent.ACTION_SCREEN_OFF, 1500);
		// Three screen events at gaps of 2500 and 1500 ms have passed, and the asserts below
		// expect one pending alarm but no started activity yet.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm must fire 2000 ms after the current shadow time, which is 0 + 2500 + 1500 =
		// 4000 ms past the first toggle.
		assertEquals(ShadowSystem.currentTimeMillis() + 2000, alarm.getTriggerAtMs());
		// The alarm's PendingIntent carries the id of the action stored with 2.
		assertEquals(two.getId().longValue(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("action_id", -1));
		assertNull(shadowOf(app()).getNextStartedActivity());

		// A fourth event 1500 ms later must start the action stored with 3 at once and leave no
		// alarm pending.
		toggle(Intent.ACTION_SCREEN_ON, 1500);
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(ActionHandlerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(three.getId().longValue(), started.getLongExtra("action_id", -1));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// After a 2500 ms gap and then a 1500 ms gap, the test expects exactly one alarm to be
		// scheduled again.
		toggle(Intent.ACTION_SCREEN_OFF, 2500);
		toggle(Intent.ACTION_SCREEN_ON, 1500);
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void startAppCallContactAndFakeCallStartTheirActivity() {
		// A launchable activity is registered for the maps package only, so the "com.example.gone"
		// package below resolves to nothing.
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");
		PackageManager pm = app().getPackageManager();
		shadowOf(pm).addActivityIfNotPresent(maps);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(maps, launcher);
		// With no launcher for that package, the handler is expected to finish without starting
		// any activity.
		ActionHandlerActivity gone = run(store(3, 3, "com.example.gone", "Gone")).get();
		assertTrue(gone.isFinishing());
		assertNull(shadowOf(gone).getNextStartedActivity());
		assertEquals(maps, startedForResult(run(store(3, 2, "com.example.maps", "Maps")).get()).getComponent());

		Intent call = startedForResult(run(store(4, 4, "555-0101", "Ann")).get());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:555-0101"), call.getData());

		ActionHandlerActivity fake = run(store(8, 5, "", "")).get();
		assertEquals(CallActivity.class.getName(), startedForResult(fake).getComponent().getClassName());
		// Answering the fake call screen with RESULT_OK must make the handler finish.
		shadowOf(fake).receiveResult(new Intent(fake, CallActivity.class), Activity.RESULT_OK, null);
		assertTrue(fake.isFinishing());
	}

	@Test
	public void toggleSettingFlipsWifiAndSilentThenCloses() {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		// Wifi starts enabled so that the first run must turn it off and the second must turn it
		// back on.
		wifi.setWifiEnabled(true);
		assertTrue(run(store(6, 2, "wifi", "WiFi on/off")).get().isFinishing());
		assertFalse(wifi.isWifiEnabled());
		run(store(6, 3, "wifi", "WiFi on/off"));
		assertTrue(wifi.isWifiEnabled());

		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The notification stream starts at volume 0 and must not be reported as muted afterwards,
		// so only the ring stream shows the silent action's effect.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
		assertTrue(run(store(6, 4, "silent", "Silent on/off")).get().isFinishing());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		assertFalse(audio.isStreamMute(AudioManager.STREAM_NOTIFICATION));
	}

	private static void previewShows(Activity activity) {
		// The activity's first content child is cast to TextureView, so this fails with
		// ClassCastException if the layout puts anything else first.
		TextureView preview = (TextureView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Calls the listener by hand as if a 640 by 480 surface had become available, which lets
		// the activity's camera code go on to take the picture.
		preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
	}

	@Test
	public void takePictureSavesAJpegAndAnnouncesIt() {
		ActionHandlerActivity activity = run(store(1, 2, "", "")).get();
		previewShows(activity);
		// 500 ms of shadow time plus idle() must be enough for the picture to be saved.
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		idle();

		File[] pictures = new File(Environment.getExternalStorageDirectory(), "PressIt/Pictures").listFiles();
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().matches("IMG_[^:]*\\.jpg"));
		Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.parse("file://" + pictures[0].getPath()), scan.getData());
		assertTrue(activity.isFinishing());

		ActivityController<ActionHandlerActivity> left = run(store(1, 3, "", ""));
		previewShows(left.get());
		// Pausing and stopping before the 500 ms pass checks that the activity still finishes when
		// the user has left it.
		left.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		idle();
		assertTrue(left.get().isFinishing());
	}

	@Test
	public void flashlightTurnsTheTorchOnAndItsButtonsToggleIt() {
		// Flash support is reported as present; the test expects the torch to be on as soon as the
		// activity is set up.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		ActionHandlerActivity activity = run(store(0, 2, "", "")).get();
		View on = activity.findViewById(R.id.turn_flashlight_on_btn);
		View off = activity.findViewById(R.id.turn_flashlight_off_btn);
		// Opens a Camera of its own to read the flash mode that the activity set.
		Camera camera = Camera.open();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertEquals(View.VISIBLE, off.getVisibility());
		assertEquals(View.GONE, on.getVisibility());

		off.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(View.VISIBLE, on.getVisibility());
		on.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
	}

	/** The device's media store, which turns the camera's output file into a content uri. */
	public static class MediaStoreProvider extends Provider {
		/**
		 * Set by each call to the path it was given; the camera test reads it to find the file the
		 * activity created.
		 */
		static String scanned;

		/**
		 * Ignores method and extras; every call overwrites scanned and answers with the same
		 * content uri under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	@Test
	public void startCameraAsksForAPictureIntoAFile() {
		// Registering this provider under the media store authority makes the activity's calls to
		// that authority land in call above.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ActionHandlerActivity activity = run(store(2, 2, "", "")).get();
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		idle();
		Intent capture = startedForResult(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture intent's EXTRA_OUTPUT must be the uri the provider returned, showing that
		// the activity passed its file through the provider.
		assertEquals(Uri.parse("content://media/external/images/media/1"), capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File picture = new File(MediaStoreProvider.scanned);
		assertTrue(picture.exists());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PressIt"),
				picture.getParentFile());
		assertTrue(picture.getName().matches("IMG_.*\\.jpg"));
	}

	@Test
	public void sayTimeSpeaksTheTimeThenCloses() {
		// Setting the 24-hour format makes the spoken time two digits, a colon and two digits, for
		// example 07:05.
		Settings.System.putString(app().getContentResolver(), Settings.System.TIME_12_24, "24");
		ActionHandlerActivity activity = run(store(7, 2, "", "")).get();
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The engine's init callback is invoked by hand with SUCCESS, which is when the time is
		// spoken.
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(Pattern.matches("\\d\\d:\\d\\d", shadowOf(engine).getLastSpokenText()));
		// The activity must not finish straight after speaking; it finishes, and the engine is
		// shut down, only after idle() runs the pending work.
		assertFalse(activity.isFinishing());
		idle();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(engine).isShutdown());
	}

	@Test
	public void voiceMemoRecordsAWavFileUntilStop() throws Exception {
		// Eight bytes of sound are returned by the first read only; each later read returns 0, so
		// the data chunk must hold exactly these eight bytes.
		final byte[] sound = { 1, 2, 3, 4, 5, 6, 7, 8 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			int reads;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				if (reads++ > 0) {
					return 0;
				}
				System.arraycopy(sound, 0, data, offset, sound.length);
				return sound.length;
			}
		});
		// A plain file is created where the recordings folder is expected, so the first recording
		// cannot start; it is deleted again after that run.
		File folder = new File(Constants.RECORDINGS_FOLDER);
		folder.createNewFile();
		// The recorder is replaced with one whose stop only counts calls and fails the test on any
		// call but the first.
		MessageRecorder.recorder = new AudioRecorder(true, MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) {
			int stops;

			@Override
			public void stop() {
				assertEquals("stopped once, after the recording failed to start", 1, ++stops);
			}
		};
		assertTrue(run(store(5, 3, "", "")).get().isFinishing());
		folder.delete();

		ActionHandlerActivity activity = run(store(5, 2, "", "")).get();
		// Gives the recording 200 ms of wall-clock time before the stop button is clicked.
		Thread.sleep(200);
		activity.findViewById(R.id.stop_recording).performClick();

		// The toast text after the "File saved in " prefix is the saved file's path.
		String saved = toast().substring("File saved in ".length());
		assertTrue(saved.matches(".*/PressIt/audio_[^:]*\\.wav"));
		RandomAccessFile wav = new RandomAccessFile(saved, "r");
		byte[] header = new byte[44];
		wav.readFully(header);
		assertEquals("RIFF", new String(header, 0, 4, "US-ASCII"));
		// WAV header fields are little-endian, so the big-endian read is byte-reversed; the RIFF
		// size at offset 4 is 36 + 8 = 44.
		assertEquals(36 + sound.length, Integer.reverseBytes(readInt(header, 4)));
		// The data chunk size at offset 40 must equal the 8 bytes read, giving a file of 44 + 8 =
		// 52 bytes.
		assertEquals(sound.length, Integer.reverseBytes(readInt(header, 40)));
		assertEquals(44 + sound.length, wav.length());
		byte[] data = new byte[sound.length];
		wav.readFully(data);
		wav.close();
		assertArrayEquals(sound, data);
		assertTrue(activity.isFinishing());
	}

	/**
	 * ByteBuffer reads big-endian by default, so callers reverse the bytes of the 4-byte value
	 * read at offset at.
	 */
	private static int readInt(byte[] bytes, int at) {
		return java.nio.ByteBuffer.wrap(bytes, at, 4).getInt();
	}
}
