/*
 * Covers four parts of the app beyond the core actions: push messages turning into a notification,
 * the rating screen's two outcomes, the light font applied across the flat-design screens, and the
 * shake interface's binder stub and proxy. A push travels from a broadcast, to the service that
 * broadcast starts, through every looper, before the notification is read back. Rating drives the
 * RatingBar and submit button, then follows whichever dialog or toast the screen shows. The binder
 * test sends a proxy call through a plain Binder into a stub, so both sides of a transaction run.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import static com.drabeto.press.it.macro.creator.time.saver.Helpers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ellera.flatdesign.SearchActivity;
import com.ellera.flatdesign.SettingActivity;
import com.ellera.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Push messages, rating, the flat-design screens and the shake IPC. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

	/**
	 * Delivers a push message the way the system would and returns the notification it posts. The
	 * receiver must start GCMIntentService. Robolectric only records that start, so the service is
	 * then built and started here. Every looper is idled, not only the main one, so that work the
	 * service queued anywhere has run. The notification is fetched by tag (package name +
	 * "c2dmMsg") and id 2, so each new message takes the same slot as the previous one.
	 */
	private static Notification push(Intent message) {
		app().sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName()));
		idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(app().getPackageName() + "c2dmMsg", 2);
	}

	@Test
	public void pushMessagePostsOneNotification() {
		// The "urb" form packs type, title, text and URL into one string split on "**". Type 1
		// makes the notification open the URL.
		Notification url = push(new Intent().putExtra("urb", "1**Sale**Half price today**http://example.com/sale"));
		assertEquals("Sale", url.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Half price today", url.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent view = shadowOf(url.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/sale"), view.getData());

		// The separate-extras form: type 2 opens Main and carries a C2DMInfoBean under the package
		// name + ".c2dmInfo".
		Notification open = push(new Intent().putExtra("type", "2").putExtra("title", "News")
				.putExtra("message", "Open the app").putExtra("extra.data", "screen=main"));
		assertEquals("News", open.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Open the app", open.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent main = shadowOf(open.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		C2DMInfoBean bean = (C2DMInfoBean) main.getSerializableExtra(app().getPackageName() + ".c2dmInfo");
		assertEquals(2, bean.getMessageType());
		assertEquals("screen=main", bean.getSpecificData());
		// Still only one notification after two pushes, because both used the same tag and id.
		assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// An empty title between the separators still yields the text. The unknown type 3 below
		// falls back to opening Main.
		Notification noTitle = push(new Intent().putExtra("urb", "2****Just text**"));
		assertEquals("Just text", noTitle.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Notification unknown = push(new Intent().putExtra("type", "3").putExtra("title", "Hi").putExtra("message", "Hello"));
		assertEquals(Main.class.getName(), shadowOf(unknown.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Opens the rating screen, sets the stars and presses submit. Every rating must end with
	 * RESULT_OK; only the follow-up differs by star count.
	 */
	private static RateApp rate(float stars) {
		RateApp rate = Robolectric.buildActivity(RateApp.class).setup().get();
		((RatingBar) rate.findViewById(R.id.rating)).setRating(stars);
		rate.findViewById(R.id.submit_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
		return rate;
	}

	@Test
	public void ratingOfFourOrMoreOffersTheStorePage() {
		RateApp rate = rate(5);
		AlertDialog ask = (AlertDialog) dialog();
		assertEquals("Thank you!", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(rate).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + app().getPackageName()), store.getData());
		assertTrue(rate.isFinishing());

		// The application's IS_AMAZON_VERSION flag switches the store link to the Amazon URL. Four
		// stars is used here to show that 4 already counts as high enough to offer the store.
		app().IS_AMAZON_VERSION = true;
		RateApp amazon = rate(4);
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + app().getPackageName()),
				shadowOf(amazon).getNextStartedActivity().getData());
	}

	@Test
	public void ratingBelowFourThanksAndCloses() {
		RateApp rate = rate(3);
		// Three stars get a thank-you toast and an immediate finish, and no store dialog is
		// created.
		assertEquals("Thank you for your rating", toast());
		assertTrue(rate.isFinishing());
		assertNull(dialog());
	}

	/**
	 * Recurses through the view tree and checks only TextViews, so a ViewGroup holding no TextView
	 * passes without any check.
	 */
	private static void assertFontSet(View view, Typeface font) {
		if (view instanceof TextView) {
			assertEquals(font, ((TextView) view).getTypeface());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				assertFontSet(((ViewGroup) view).getChildAt(i), font);
			}
		}
	}

	@Test
	public void flatDesignScreensSetTheirFontEverywhere() {
		Typeface font = Typeface.create("sans-serif-light", Typeface.NORMAL);
		Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("Search", ((TextView) withText(search.findViewById(com.ellera.flatdesign.R.id.root), "Search")).getText());
		assertFontSet(search.findViewById(com.ellera.flatdesign.R.id.root), font);
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertNotNull(withText(settings.findViewById(com.ellera.flatdesign.R.id.root), "Settings"));
		assertFontSet(settings.findViewById(com.ellera.flatdesign.R.id.root), font);

		// A hand-built two-level layout shows that Utils.setFontAllView reaches TextViews below
		// the first level of children.
		LinearLayout root = new LinearLayout(app());
		FrameLayout nested = new FrameLayout(app());
		nested.addView(new TextView(app()));
		root.addView(nested);
		Utils.setFontAllView(root);
		assertFontSet(root, font);
	}

	@Test
	public void shakeCrossesABinderThroughTheProxy() throws Exception {
		// The stub writes its arguments here so the test can see what arrived after crossing the
		// binder.
		final Object[] received = new Object[2];
		final IAccelerometer.Stub stub = new IAccelerometer.Stub() {
			@Override
			public void shake(boolean doWeShake, int screenId) {
				received[0] = doWeShake;
				received[1] = screenId;
			}
		};
		// A plain Binder with no interface attached, so asInterface cannot find a local object and
		// must wrap it in a proxy. Its onTransact hands the parcel to the stub, as a remote
		// process would.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		// Given the stub itself, asInterface returns the same object with no proxy.
		assertSame(stub, IAccelerometer.Stub.asInterface(stub));
		IAccelerometer proxy = IAccelerometer.Stub.asInterface(remote);
		assertNotSame(stub, proxy);
		proxy.shake(true, 7);
		assertEquals(true, received[0]);
		assertEquals(7, received[1]);
	}
}
