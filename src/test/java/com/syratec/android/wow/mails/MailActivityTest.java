/*
 * Drives the mailbox from the main menu's help button. The first test reads the unread badge,
 * opens a mail that has a URL, then checks and deletes a read mail. It then reopens the mailbox
 * from a new help screen to see that the read and deleted marks were kept, and checks that the
 * badge drops by one on resume. The second test binds a plain mail's row over a recycled row and
 * checks that a click on it starts nothing. setUp swaps in a device id of its own and tearDown
 * puts the saved one back.
 */
package com.syratec.android.wow.mails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syratec.android.common.fastlistview.ItemAdapter;
import com.syratec.android.common.mails.MailItem;
import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.HelpActivity;
import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class MailActivityTest {

	/**
	 * The device id in place before the test, restored in tearDown so that code run afterwards
	 * does not see the test's id.
	 */
	private String deviceId;

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		// A device of its own: the mail service keeps read and deleted mails per device
		CLog.init(RuntimeEnvironment.getApplication());
		// The id is saved and replaced only after init, so the value restored is the one in place
		// after init.
		deviceId = CLog.Android_ID;
		// nanoTime gives each run a different device, so marks left by an earlier run do not show
		// up.
		CLog.Android_ID = "mail-test-" + System.nanoTime();
	}

	@After
	public void tearDown() {
		CLog.Android_ID = deviceId;
	}

	@Test
	public void mailboxFromHelpListsOpensMarksReadDeletesAndTheBadgeFollows() throws Exception {
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		// Waits for the menu to load its mail count; the badge must be visible and hold a plain
		// integer for the parse below.
		Launcher.settle(3000);
		TextView badge = (TextView) menu.get().findViewById(R.id.menu_message_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Baseline for the final check: reading one mail should turn, for example, 3 into 2.
		int unread = Integer.parseInt(badge.getText().toString());

		// Drops intents queued during setup, so the next started activity is the one the help
		// button started.
		shadowOf(menu.get()).clearNextStartedActivities();
		menu.get().findViewById(R.id.menu_help).performClick();
		MailActivity mail = openMailbox(shadowOf(menu.get()).getNextStartedActivity());
		ItemAdapter<MailItem> mails = mail.getAdapter();
		int count = mails.getCount();
		// Baseline for the count after deletion.
		assertTrue(count >= 2);
		List<String> texts = Launcher.texts(mail.getListView(), new ArrayList<String>());
		assertTrue(texts.contains(mails.getItem(0).getObject()));
		assertTrue(texts.contains("From: " + mails.getItem(0).getFrom()));
		// The first text must be digits in a 2-2-4 dash pattern; the whole list is the failure
		// message.
		assertTrue(texts.toString(), texts.get(0).matches("\\d\\d-\\d\\d-\\d{4}"));

		// an unread mail with a URL opens in the browser and becomes read
		int opened = find(mails, true, false);
		MailItem openedMail = mails.getItem(opened);
		// Goes through performItemClick so that the activity's own item listener runs.
		click(mail, opened);
		Intent browser = shadowOf(mail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The mail's content is the URL passed to the browser.
		assertEquals(openedMail.getContent(), browser.getDataString());
		assertTrue(openedMail.isRead());

		// a read mail, checked then deleted, leaves the list
		int deleted = find(mails, true, true);
		MailItem deletedMail = mails.getItem(deleted);
		// The child index equals the adapter position only while the list shows its first row at
		// the top.
		mail.getListView().getChildAt(deleted).findViewById(R.id.check_mail).performClick();
		mail.findViewById(R.id.mail_menu_delete).performClick();
		Launcher.settle(1000);
		assertEquals(count - 1, mails.getCount());
		assertTrue(!Launcher.texts(mail.getListView(), new ArrayList<String>()).contains(deletedMail.getObject()));

		// the server kept both
		mails = openMailbox(null).getAdapter();
		assertEquals(count - 1, mails.getCount());
		for (int i = 0; i < mails.getCount(); i++) {
			assertTrue(mails.getItem(i).getId() != deletedMail.getId());
			if (mails.getItem(i).getId() == openedMail.getId())
				assertTrue(mails.getItem(i).isRead());
		}

		menu.pause().resume();
		Launcher.settle(2000);
		// Exactly one mail was read, so the count is one lower.
		assertEquals(String.valueOf(unread - 1), badge.getText().toString());
	}

	@Test
	public void recycledRowOfAMailWithoutUrlNorDateOpensNothing() throws Exception {
		MailActivity mail = openMailbox(null);
		ItemAdapter<MailItem> mails = mail.getAdapter();
		ListView list = mail.getListView();
		int withUrl = find(mails, true, false);
		int plain = find(mails, false, false);
		mails.getItem(plain).setDate(null);
		// The URL mail's row is built first and then passed as the recycled view for the plain
		// mail, so the plain row reuses a view bound to URL data.
		View row = mails.getView(plain, mails.getView(withUrl, null, list), list);
		list.performItemClick(row, plain, plain);
		assertNull(shadowOf(mail).getNextStartedActivity());
		// The click must neither start an activity nor mark the mail read.
		assertTrue(!mails.getItem(plain).isRead());
	}

	/** From the help hub's mailbox button (help opened by intent when null). */
	private static MailActivity openMailbox(Intent help) throws Exception {
		// With null the help screen is opened directly; otherwise the intent the menu started is
		// used.
		if (help == null)
			help = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		HelpActivity hub = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
		// Clears the hub's queue so that the next started activity comes from the mailbox button.
		shadowOf(hub).clearNextStartedActivities();
		hub.findViewById(R.id.help_messages).performClick();
		Intent box = shadowOf(hub).getNextStartedActivity();
		assertEquals(MailActivity.class.getName(), box.getComponent().getClassName());
		MailActivity mail = Robolectric.buildActivity(MailActivity.class, box).setup().get();
		// Lets the mails load before the caller reads the adapter.
		Launcher.settle(2000);
		return mail;
	}

	/**
	 * Returns the first position whose URL and read flags both match; it throws AssertionError
	 * with the flags when none does, which fails the test.
	 */
	private static int find(ItemAdapter<MailItem> mails, boolean url, boolean read) {
		for (int i = 0; i < mails.getCount(); i++)
			if (mails.getItem(i).isUrl() == url && mails.getItem(i).isRead() == read)
				return i;
		throw new AssertionError("no mail url=" + url + " read=" + read);
	}

	private static void click(MailActivity mail, int position) {
		ListView list = mail.getListView();
		// The position is passed as both position and id.
		list.performItemClick(list.getChildAt(position), position, position);
	}
}
