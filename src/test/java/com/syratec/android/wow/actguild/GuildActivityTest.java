/*
 * Tests the guild screen reached from Elandra's profile. It covers the header texts, the tabard
 * colours, a roster built from two pages and a member row opening that member's profile. It also
 * covers how the cached guild page is used and when it expires, and a pause that happens while the
 * guild is loading. setUp stores region 1 and gives Wow the application. guildIntent then builds
 * the profile and takes the intent its guild button starts, and openGuild builds GuildActivity
 * from that intent and calls Launcher.settle. Tabard checks read pixels, which NATIVE graphics
 * mode makes real.
 */
package com.syratec.android.wow.actguild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.syratec.android.wow.R;
import com.syratec.android.wow.Wow;
import com.syratec.android.wow.WowPrefsActivity;
import com.syratec.android.wow.actguild.tabard.TabardBuilder;
import com.syratec.android.wow.actprofile.ProfileActivity;
import com.syratec.android.wow.actprofileitems.ItemActivityTest;
import com.syratec.android.wow.net.TestNetwork;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.metier.Guild;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuildActivityTest {

	Application app;

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		app = RuntimeEnvironment.getApplication();
		WowPrefsActivity.setRegion(app, 1);
		Wow.setContext(app);
	}

	/** Elandra's profile, as a search row opens it, and its guild button. */
	Intent guildIntent() throws Exception {
		ProfileActivity profile = ItemActivityTest.profile("Elandra");
		profile.findViewById(R.id.profile_button_guild).performClick();
		Launcher.settle(300);
		return shadowOf(profile).getNextStartedActivity();
	}

	ActivityController<GuildActivity> openGuild() throws Exception {
		ActivityController<GuildActivity> guild = Robolectric.buildActivity(GuildActivity.class, guildIntent()).setup();
		Launcher.settle(2500);
		return guild;
	}

	@Test
	public void profileGuildButtonShowsHeaderTabardRosterAndMemberOpensProfile() throws Exception {
		GuildActivity guild = openGuild().get();

		List<String> texts = Launcher.texts(guild.getWindow().getDecorView(), new ArrayList<String>());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Quiet Lanterns", "Stonebrook", "1150", "Level 25 guild", "4 members")));

		// the layers are drawn with their colours: blue field, yellow emblem
		Bitmap tabard = ((BitmapDrawable) ((ImageView) guild.findViewById(R.id.tabard)).getDrawable()).getBitmap();
		// Fixed pixels: (40, 150) lies in the field, which must be opaque with blue over red by
		// more than 100; (95, 119) lies in the emblem, whose red must beat blue by more than 50.
		int field = tabard.getPixel(40, 150), emblem = tabard.getPixel(95, 119);
		assertTrue(Color.alpha(field) == 255 && Color.blue(field) > Color.red(field) + 100);
		assertTrue(Color.red(emblem) > Color.blue(emblem) + 50);

		// the roster holds both pages
		ListView roster = (ListView) guild.findViewById(R.id.list_guild_members);
		List<String> names = new ArrayList<String>();
		// Four members, in order, taken from both roster pages.
		for (int i = 0; i < roster.getAdapter().getCount(); i++)
			names.add(((Guild.Membre) roster.getAdapter().getItem(i)).getName());
		assertEquals("[Elandra, Elarion, Tamsin, Orwen]", names.toString());
		assertEquals("[Orwen, 82, Hunter Dwarf, Member, 3380]",
				Launcher.texts(roster.getAdapter().getView(3, null, roster), new ArrayList<String>()).toString());

		// Clicked with a null view at position 1: Elarion's row must start his profile.
		roster.performItemClick(null, 1, 1);
		Intent profile = shadowOf(guild).getNextStartedActivity();
		ProfileActivity elarion = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
		Launcher.settle(1500);
		assertTrue(Launcher.texts(elarion.getWindow().getDecorView(), new ArrayList<String>()).contains("Elarion"));
	}

	@Test
	public void brightTabardFieldKeepsItsColour() throws Exception {
		// field colour 9 (239, 207, 20): its brightened red must stay red, not spill into green
		Bitmap tabard = new TabardBuilder("alliance", new int[] { 0, 9 }, new int[] { 3, 14 }, new int[] { 12, 16 }).buildTabard(app);
		// Built straight from TabardBuilder with no screen; the same field pixel (40, 150) must
		// have red at least equal to green.
		int field = tabard.getPixel(40, 150);
		assertTrue(Integer.toHexString(field), Color.red(field) >= Color.green(field));
	}

	@Test
	public void cachedGuildShowsFirstAndIsReloadedOnlyWhenOutdated() throws Exception {
		TestNetwork.setUseProxyForDebug(app);
		// The first open is closed through stop and destroy so that only its cached page is left
		// for the next steps.
		openGuild().pause().stop().destroy();
		// the cached guild page, changed so that the screen tells it from the site's
		File page = null;
		// The guild page is the cached file whose text holds 'emblem'; if no file matches, page
		// stays null and the write below fails.
		for (File f : new File(app.getCacheDir(), "net").listFiles())
			if (new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("'emblem'"))
				page = f;
		// 1150 becomes 1149 as a marker: an open that shows 1149 must have read the cached page.
		Files.write(page.toPath(), new String(Files.readAllBytes(page.toPath()), "UTF-8").replace(">1150<", ">1149<").getBytes("UTF-8"));

		GuildActivity guild = openGuild().get();
		assertTrue(Launcher.texts(guild.findViewById(R.id.guild_header), new ArrayList<String>()).contains("1149"));

		// Worked: the last-modified time is set CACHE_EXPIRATION + 60 seconds back, times 1000 for
		// milliseconds, so the file is one minute past expiry and the next open must fetch 1150
		// from the site again.
		page.setLastModified(System.currentTimeMillis() - (Logic.CACHE_EXPIRATION + 60) * 1000L);
		guild = openGuild().get();
		assertTrue(Launcher.texts(guild.findViewById(R.id.guild_header), new ArrayList<String>()).contains("1150"));
	}

	@Test
	public void guildPausedWhileLoadingFillsScreenAndDrawsTabardOnResume() throws Exception {
		// Paused right after resume and before Launcher.settle, so the load finishes while the
		// screen is paused.
		ActivityController<GuildActivity> guild = Robolectric.buildActivity(GuildActivity.class, guildIntent())
				.create().start().resume().pause();
		// the guild arrives while paused: the UI thread must not wait for the return
		Launcher.settle(2500);
		assertTrue(Launcher.texts(guild.get().findViewById(R.id.guild_header), new ArrayList<String>()).contains("Quiet Lanterns"));
		// the load waits for the screen's return before it draws the tabard
		ImageView tabard = (ImageView) guild.get().findViewById(R.id.tabard);
		assertNull(tabard.getDrawable());
		guild.resume();
		// A longer settle than the other opens, leaving time for the tabard to be drawn after
		// resume.
		Launcher.settle(3500);
		assertNotNull(tabard.getDrawable());
	}
}
