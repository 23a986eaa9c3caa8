/*
 * Drives the help screen under Robolectric with HostRunner. It opens the main menu and follows its
 * help button into HelpActivity. It then checks the unread-mail badge against the count URL and
 * checks the intent each help button starts. Each click is read back with getNextStartedActivity,
 * which takes intents off the shadow's queue in start order, so an intent left in the queue would
 * shift every later check. The last part puts a file in the cache's net folder and checks that the
 * purge button empties the folder and reports the count in a toast.
 */
package com.syratec.android.wow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.syratec.android.common.mails.MessageWebService;
import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.NetworkUtils;
import com.syratec.android.wow.actoptions.RegionChooseActivity;
import com.syratec.android.wow.billing.DonateActivity;
import com.syratec.android.wow.mails.MailActivity;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;

@RunWith(HostRunner.class)
public class HelpActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	@Test
	public void helpHubShowsLastMessageCountAndEachButtonDoesItsJob() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		Launcher.settle(2500);
		// The main menu queues the region chooser on its first run; taking it off the queue here
		// makes the next intent the one the help button starts.
		shadowOf(menu).getNextStartedActivity(); // the region chooser of the first run
		menu.findViewById(R.id.menu_help).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
		// The expected count is read from the URL MessageWebService gives the app, so the check
		// holds for whatever number that service answers.
		String unread = NetworkUtils.readInputStream(new URL(MessageWebService.computeMailCountUrl()).openStream());
		assertEquals(unread, ((TextView) help.findViewById(R.id.menu_message_number)).getText().toString());

		assertEquals(WowPrefsActivity.class.getName(), opens(help, R.id.help_options));
		assertEquals(RegionChooseActivity.class.getName(), opens(help, R.id.help_choose_region));
		assertEquals(DonateActivity.class.getName(), opens(help, R.id.help_donate));
		assertEquals(MailActivity.class.getName(), opens(help, R.id.help_messages));
		assertEquals(Wow.BLOG_URL, click(help, R.id.help_blog).getDataString());
		assertEquals(Wow.FAQ_URL, click(help, R.id.help_faq).getDataString());
		// The mail button starts a chooser whose real send intent travels inside it as
		// EXTRA_INTENT, and that intent's subject must carry the package version.
		Intent mail = click(help, R.id.help_send_mail).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("v" + CLog.packageVersion));

		File cache = new File(help.getCacheDir(), "net");
		cache.mkdirs();
		new File(cache, "page").createNewFile();
		// Counted after the file is made, so cached is at least 1 and also takes in whatever was
		// already in the folder.
		int cached = cache.list().length;
		help.findViewById(R.id.help_purge_cache).performClick();
		assertEquals(0, cache.list().length);
		assertEquals("Cache purged: " + cached + " files deleted",
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	private static String opens(HelpActivity help, int id) {
		return click(help, id).getComponent().getClassName();
	}

	/**
	 * Clicks the view and returns the intent it started; if the click starts nothing, this returns
	 * null and opens fails when it reads the component.
	 */
	private static Intent click(HelpActivity help, int id) {
		help.findViewById(id).performClick();
		return shadowOf(help).getNextStartedActivity();
	}
}
