/*
 * Starts the app's launcher activity under Robolectric and prints the application class, the
 * activity's name and title, and every shown non-empty text on its screen. start resolves the
 * launcher for the app's own package, sets the activity up and makes it visible, then collect
 * walks the view tree and top orders the texts from the top of the screen down.
 */
package com.drabeto.press.it.macro.creator.time.saver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The start command (see README), not part of the test run: Robolectric creates the manifest's
 * application, this starts its launcher activity and prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The intent is limited to the app's own package, and get(0) throws if no launcher
		// activity is declared there.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		// visible() attaches the window so that isShown and screen positions hold real values when
		// the texts are collected.
		Activity activity = Robolectric.buildActivity(main, launcher).setup().visible().get();

		System.out.println("Application: " + activity.getApplication().getClass().getName());
		System.out.println("Activity: " + main.getName() + " \"" + activity.getTitle() + "\"");
		List<TextView> texts = new ArrayList<TextView>();
		collect(activity.getWindow().getDecorView(), texts);
		// Texts are sorted by their vertical position, so they print in screen order from top to
		// bottom.
		texts.sort(Comparator.comparingInt(StartApp::top));
		for (TextView view : texts) {
			System.out.println("  " + view.getText());
		}
	}

	/** The shown TextViews with text under view. */
	private static void collect(View view, List<TextView> texts) {
		// A view that is not shown is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		// A TextView is kept only when its text is non-empty, but a ViewGroup is still searched
		// whether or not it is a TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Returns the y coordinate from getLocationOnScreen, the second element of the array it fills.
	 */
	private static int top(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}
}
