/*
 * Drives the fake incoming-call screen and the in-call screen that follows an answer. Touches are
 * sent at fractions of the root layout's size, so the same taps land on the same regions whatever
 * the layout measures; keys go straight to onKeyDown. Ringtone playback is watched through
 * ShadowMediaPlayer hooks, and a semaphore lets one case hold up the ringtone's preparation until
 * the call is already declined. Several checks sleep in real time, because the screens' timers
 * advance without the main looper being idled, so these tests take over twenty seconds.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static com.drabeto.press.it.macro.creator.time.saver.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.Semaphore;

/** The fake incoming call and its in-call screen. */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

	/** A tap at the given fractions of the call screen's width and height. */
	private static boolean tap(Activity activity, float x, float y) {
		// Sends a single ACTION_DOWN at (x*width, y*height) and reports whether the screen
		// consumed it. For example, (0.1, 0.9) is the bottom-left answer region in the
		// incoming-call test.
		View screen = activity.findViewById(R.id.relative_layout);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * screen.getWidth(), y * screen.getHeight(), 0);
		return screen.dispatchTouchEvent(down);
	}

	private static CallActivity call() {
		return Robolectric.buildActivity(CallActivity.class).setup().get();
	}

	private static int background(Activity activity) {
		return ((ColorDrawable) activity.findViewById(R.id.relative_layout).getBackground()).getColor();
	}

	@Test
	public void incomingCallRingsVibratesAndIsAnsweredOrDeclined() throws Exception {
		final MediaPlayer[] player = new MediaPlayer[1];
		// Capture the player the call screen creates, so its playing state can be checked later.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
		// 100 permits let each ringtone preparation pass at once. Draining them further down makes
		// the next preparation block until they are released.
		Semaphore ringtone = new Semaphore(100);
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ringtone.acquireUninterruptibly();
			return new ShadowMediaPlayer.MediaInfo(30000, 0);
		});
		CallActivity answered = call();
		// Give the ringtone time to start before the main looper is idled.
		Thread.sleep(300);
		idle();
		assertTrue(player[0].isPlaying());
		assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertEquals("Private Number", ((TextView) answered.findViewById(R.id.contact_number)).getText().toString());

		// Taps at bottom centre and middle left are ignored. Only bottom left (answer) and bottom
		// right (decline) are consumed.
		assertFalse(tap(answered, 0.5f, 0.9f));
		assertFalse(tap(answered, 0.1f, 0.5f));
		assertTrue(tap(answered, 0.1f, 0.9f));
		// Answering starts InCallActivity for a result and stops the vibration. The incoming
		// screen stays open until that result comes back.
		assertEquals(InCallActivity.class.getName(), shadowOf(answered).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertFalse(answered.isFinishing());

		CallActivity declined = call();
		assertTrue(tap(declined, 0.9f, 0.9f));
		assertTrue(declined.isFinishing());

		CallActivity byKey = call();
		assertTrue(byKey.onKeyDown(KeyEvent.KEYCODE_CALL, null));
		assertNotNull(shadowOf(byKey).getNextStartedActivityForResult());
		// Back, end-call and mute each decline and finish the screen. Volume-up returns false,
		// which leaves the key to the system.
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_ENDCALL, KeyEvent.KEYCODE_MUTE }) {
			CallActivity declinedByKey = call();
			assertTrue(declinedByKey.onKeyDown(key, null));
			assertTrue(declinedByKey.isFinishing());
		}
		assertFalse(call().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));

		// With no permits, preparation blocks, so this call is declined before its ringtone can
		// start. Releasing the permits afterwards must still not make it play.
		ringtone.drainPermits();
		CallActivity quick = call();
		assertTrue(quick.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		ringtone.release(100);
		Thread.sleep(300);
		idle();
		assertFalse(player[0].isPlaying());
	}

	@Test
	public void unansweredCallClosesAfter20Seconds() throws Exception {
		CallActivity activity = call();
		// Still open at 19 s and finished by 20.5 s, which brackets a 20-second timeout with a
		// margin on each side.
		Thread.sleep(19000);
		assertFalse(activity.isFinishing());
		Thread.sleep(1500);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void callScreenStyleFollowsTheSetting() {
		// Stores each style's background colour for both screens. The style is written under
		// "custom_call_ui" before each screen is built, so each screen reads the new value.
		int[] incoming = new int[4];
		int[] inCall = new int[4];
		for (int style = 0; style < 4; style++) {
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("custom_call_ui", style).commit();
			CallActivity call = call();
			incoming[style] = background(call);
			inCall[style] = background(Robolectric.buildActivity(InCallActivity.class).setup().get());
			if (style == 3) {
				ImageView image = call.findViewById(R.id.bg_image);
				assertEquals(R.drawable.samsung_incoming2, shadowOf(image.getDrawable()).getCreatedFromResId());
			}
		}
		// Four styles give only three distinct colours on each screen, because styles 2 and 3
		// share a background. Style 3 is told apart by its bg_image drawable instead.
		assertEquals(3, java.util.Arrays.stream(incoming).distinct().count());
		assertEquals(3, java.util.Arrays.stream(inCall).distinct().count());
		assertEquals(incoming[2], incoming[3]);
		assertEquals(inCall[2], inCall[3]);
	}

	@Test
	public void inCallScreenCountsAndClosesWithOk() throws Exception {
		InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class).setup().get();
		assertEquals("Private Number", ((TextView) inCall.findViewById(R.id.contact_number_incall)).getText().toString());
		TextView counter = inCall.findViewById(R.id.counter_incall);
		// Wait until the in-call counter has left "00:00", then another 500 ms so the reads fall
		// mid-second. If the screen shows "00:05", substring(3) gives 5, and one second later
		// "00:06" is expected.
		while ("00:00".equals(inCall.counterText)) {
			Thread.sleep(20);
		}
		Thread.sleep(500);
		idle();
		int seconds = Integer.parseInt(counter.getText().toString().substring(3));
		Thread.sleep(1000);
		idle();
		assertEquals(String.format("00:%02d", seconds + 1), counter.getText().toString());

		// A tap in the centre is ignored. A tap at bottom centre ends the call with RESULT_OK.
		assertFalse(tap(inCall, 0.5f, 0.5f));
		assertTrue(tap(inCall, 0.5f, 0.9f));
		assertTrue(inCall.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(inCall).getResultCode());
		// Once finished, the counter stops: its text is unchanged 1.1 s later.
		String shown = inCall.counterText;
		Thread.sleep(1100);
		assertEquals(shown, inCall.counterText);

		InCallActivity byKey = Robolectric.buildActivity(InCallActivity.class).setup().get();
		assertTrue(byKey.onKeyDown(KeyEvent.KEYCODE_ENDCALL, null));
		assertTrue(byKey.isFinishing());

		// The incoming screen finishes as soon as the in-call screen returns RESULT_OK.
		CallActivity call = call();
		call.onKeyDown(KeyEvent.KEYCODE_CALL, null);
		shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(call.isFinishing());
	}
}
