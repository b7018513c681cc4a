package com.drabeto.press.it.macro.creator.time.saver;

import static org.junit.Assert.*;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void start() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
		new Action(RuntimeEnvironment.getApplication(), "7", "3", "0", "", "").save();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.findViewById(R.id.actions_list);
		assertEquals(1, list.getAdapter().getCount());
	}
}
