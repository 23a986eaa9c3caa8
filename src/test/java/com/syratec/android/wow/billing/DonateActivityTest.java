/*
 * Checks the donate screen opened from the main menu: it offers three choices, with the big
 * donation last, and buying a choice when billing is unsupported shows the billing_supported view
 * and a not-supported dialog, disables the buy button and starts no activity.
 */
package com.syratec.android.wow.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class DonateActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void donateFromMainMenuShowsChoicesAndAPurchaseAnswersUnpaid() throws Exception {
		Activity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Launcher.settle(1000);
		// Clearing the queue makes the next intent read the one the donate button starts, not one
		// the menu started while it was being set up.
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.help_donate).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(DonateActivity.class.getName(), intent.getComponent().getClassName());
		DonateActivity donate = Robolectric.buildActivity(DonateActivity.class, intent).setup().get();
		Launcher.settle(500);

		Spinner choices = (Spinner) donate.findViewById(R.id.item_choices);
		assertEquals(3, choices.getCount());
		// Position 2 is the last of the three choices.
		assertEquals(donate.getText(R.string.big_donation), choices.getItemAtPosition(2));
		View buy = donate.findViewById(R.id.buy_button);
		assertTrue(buy.isEnabled());

		choices.setSelection(1);
		buy.performClick();
		Launcher.settle(500);
		// The billing_supported view is expected to be visible after the failed purchase, along
		// with the not-supported dialog.
		assertEquals(View.VISIBLE, donate.findViewById(R.id.billing_supported).getVisibility());
		assertEquals(donate.getText(R.string.billing_not_supported_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(buy.isEnabled());
		// No purchase screen may have been started.
		assertNull(shadowOf(donate).getNextStartedActivity());
	}
}
