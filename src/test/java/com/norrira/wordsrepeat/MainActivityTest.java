/*
 * Tests MainActivity's tab bar: that there are three tabs, which fragment each puts in the content
 * area, and the lines the screens log under the Analytics tag as tabs change and the activity
 * stops. content gives whichever fragment currently fills the content area.
 */
package com.norrira.wordsrepeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void tabsShowTheSaveScreenThenTheWordList() throws Exception {
		Host.setUp();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar actionBar = activity.getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
		assertEquals(3, actionBar.getTabCount());
		assertEquals("Words", actionBar.getTabAt(1).getText());
		// Tab 0 is selected by itself at start, so Main fills the content without any click.
		assertTrue(content(activity) instanceof Main);
		actionBar.setSelectedNavigationItem(1);
		Host.settle();
		assertTrue(content(activity) instanceof Words);
		actionBar.setSelectedNavigationItem(2);
		Host.settle();
		assertTrue(content(activity) instanceof Repeat);
	}

	@Test
	public void everyScreenReportsStartStopAndScreenView() throws Exception {
		Host.setUp();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Goes through the static action bar set in onCreate, the same one the activity shows.
		MainActivity.actionBar.setSelectedNavigationItem(1);
		Host.settle();
		MainActivity.actionBar.setSelectedNavigationItem(2);
		Host.settle();
		controller.pause().stop();
		List<String> reports = new ArrayList<String>();
		// Each message is cut at its first " {", so "start MainActivity {x}" compares as "start
		// MainActivity"; containsAll ignores order and extra lines.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
			reports.add(item.msg.replaceAll(" \\{.*", ""));
		assertTrue(reports.toString(), reports.containsAll(List.of("start MainActivity", "screen Save",
				"screen Words", "screen Repeat", "stop MainActivity")));
	}

	static Object content(Activity activity) {
		return activity.getFragmentManager().findFragmentById(android.R.id.content);
	}
}
