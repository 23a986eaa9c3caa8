/*
 * Checks that opening the main menu and then the help screen each produce a screen-open event
 * line, by driving both activities under HostRunner and reading the events back from the
 * stubs.web.events system property.
 */
package com.syratec.android.common.dash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import com.syratec.android.wow.HelpActivity;
import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class EventTrackerTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void screenOpenEventsReachTheTracker() throws Exception {
		// Clearing the property first means only events from this run are matched.
		System.clearProperty("stubs.web.events");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		shadowOf(menu).getNextStartedActivity(); // the region chooser of the first run
		menu.findViewById(R.id.menu_help).performClick();
		// The click only queues an intent, so the test builds HelpActivity from it itself.
		Robolectric.buildActivity(HelpActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
		Launcher.settle(2000);
		String events = System.getProperty("stubs.web.events", "");
		// Each line ends in a newline and uses the hash code of the activity's class name as id;
		// passing events as the message prints the whole log on failure.
		assertTrue(events, events.contains("cat=2&src=1&target=3&id=" + MainMenuActivity.class.getName().hashCode() + "\n"));
		assertTrue(events, events.contains("cat=2&src=1&target=3&id=" + HelpActivity.class.getName().hashCode() + "\n"));
	}
}
