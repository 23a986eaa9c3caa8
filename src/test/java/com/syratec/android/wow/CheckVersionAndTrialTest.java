/*
 * Checks that a newer version reported through WebStandIn opens a reminder dialog naming that
 * version and resets the stored usage duration, and that a second launch the same day neither
 * shows a dialog nor touches that duration.
 */
package com.syratec.android.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class CheckVersionAndTrialTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void newerVersionOnStandInShowsReminderOncePerDay() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// the check stores the days since the first use (0 on the stand-in)
		WowPrefsActivity.setUsageDuration(app, 9);
		MainMenuActivity act = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Launcher.settle(2000);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The expected text is built from the same string resource with "1.1", so a wording change
		// in resources does not break the test.
		assertEquals(act.getString(R.string.new_version_avail, "1.1"),
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		assertEquals(0, WowPrefsActivity.getUsageDuration(act));

		// the same day: no check at all
		ShadowDialog.reset();
		// Setting 9 again lets the last assertion tell whether a check ran, since the first launch
		// rewrote the value to 0.
		WowPrefsActivity.setUsageDuration(app, 9);
		Robolectric.buildActivity(MainMenuActivity.class).setup();
		Launcher.settle(2000);
		// ShadowDialog.reset() cleared the first dialog, so null here means the second launch
		// opened none.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(9, WowPrefsActivity.getUsageDuration(app));
	}
}
