/*
 * Tests the dungeon list reached from the main menu button. It checks the rows grouped by
 * expansion, with a raid placed in its expansion's group, and the icon drawn on each row. It also
 * checks how icons the server lacks are requested. open builds the list and calls Launcher.settle,
 * view returns its ExpandableListView, and showRows collapses then expands every group so each row
 * is shown again. CountingProxy is set as the app's proxy through Network.setProxy; it counts each
 * URL and, in missing mode, answers 404 to all of them; stop restores no proxy.
 */
package com.syratec.android.wow.actdonjonlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.syratec.android.common.network.Network;
import com.syratec.android.wow.MainMenuActivity;
import com.syratec.android.wow.R;
import com.syratec.stubs.host.HostRunner;
import com.syratec.stubs.host.Launcher;
import com.syratec.stubs.web.WebStandIn;
import com.syratec.wow.metier.Donjon;

@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DonjonListActivityTest {

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
	}

	/** The list of dungeons, opened from the main menu. */
	static ActivityController<DonjonListActivity> open() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_donjon).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ActivityController<DonjonListActivity> list = Robolectric.buildActivity(DonjonListActivity.class, intent).setup();
		Launcher.settle(2000);
		return list;
	}

	static ExpandableListView view(ActivityController<DonjonListActivity> list) {
		return (ExpandableListView) list.get().findViewById(R.id.profile_donjon_list);
	}

	@Test
	public void dungeonButtonListsDungeonsAndRaidsGroupedByExpansion() throws Exception {
		ExpandableListView view = view(open());
		ExpandableListAdapter groups = view.getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int g = 0; g < groups.getGroupCount(); g++) {
			shown.add(Launcher.texts(groups.getGroupView(g, true, null, view), new ArrayList<String>()).toString());
			for (int c = 0; c < groups.getChildrenCount(g); c++)
				shown.add(((Donjon) groups.getChild(g, c)).getName());
		}
		// the raid joins the dungeon of its expansion
		assertEquals("[[Cataclysm], Hollow Reach, Ember Vaults, [Wrath of the Lich King], Frostfang Hold]", shown.toString());
		// each row's icon, fetched once its row is shown
		showRows(view);
		// Each entry is group, child and the expected red at pixel (18, 18), within 12; these are
		// the three dungeon rows.
		int[][] rows = { { 0, 0, 0xc8 }, { 0, 1, 0x8d }, { 1, 0, 0x93 } };
		for (int[] row : rows) {
			ImageView icon = (ImageView) groups.getChildView(row[0], row[1], true, null, view).findViewById(R.id.cell_donjon_icon);
			assertEquals(row[2], Color.red(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(18, 18)), 12);
		}
	}

	@Test
	public void missingIconsAreAskedForOnceWhileTheListIsShown() throws Exception {
		ActivityController<DonjonListActivity> list = open();
		ExpandableListView view = view(list);
		// An array so the anonymous observer can change the count.
		final int[] redraws = { 0 };
		// Created after open but before any group is expanded, so every icon request of this test
		// passes through it and gets 404.
		CountingProxy proxy = new CountingProxy(true);
		try {
			showRows(view);
			// each row keeps its alternate: the list is not redrawn any more
			view.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					redraws[0]++;
				}
			});
			Launcher.settle(1000);
			// No data-set change may follow the 404s: a redraw would show the rows again and ask
			// for their icons again.
			assertEquals(0, redraws[0]);
			// shown again: the 404s are remembered
			list.pause().resume();
			showRows(view);
		} finally {
			// Always run, so the app is left without the proxy even when a check fails.
			proxy.stop();
		}
		// Three icon URLs, each asked exactly once across both showings.
		assertEquals("[1, 1, 1]", proxy.asked.values().toString());
		ImageView icon = (ImageView) view.getExpandableListAdapter().getChildView(1, 0, true, null, view).findViewById(R.id.cell_donjon_icon);
		// A row whose icon is missing shows the menu_bck resource instead.
		assertEquals(R.drawable.menu_bck, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	static void showRows(ExpandableListView view) throws Exception {
		for (int g = 0; g < view.getExpandableListAdapter().getGroupCount(); g++) {
			// Collapsing first means that groups already open are also shown afresh.
			view.collapseGroup(g);
			view.expandGroup(g);
		}
		Launcher.settle(2000);
	}

	/**
	 * The app's http proxy (Network.setProxy) while it runs: counts the urls asked, and answers 404 if missing,
	 * else what the web stand-in serves.
	 */
	public static class CountingProxy implements HttpHandler {
		/**
		 * URL to the number of times it was asked; merge on a ConcurrentHashMap adds 1 atomically,
		 * so overlapping requests still count correctly.
		 */
		public final Map<String, Integer> asked = new ConcurrentHashMap<String, Integer>();
		private final boolean missing;
		private final HttpServer server;

		public CountingProxy(boolean missing) throws IOException {
			this.missing = missing;
			// Port 0 lets the system pick a free loopback port; the port actually bound is then
			// handed to the app.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
			server.createContext("/", this);
			server.start();
			Network.setProxy(server.getAddress().getHostString(), server.getAddress().getPort());
		}

		public void handle(HttpExchange ex) throws IOException {
			// A request sent to a proxy carries the absolute target URL, so the request URI
			// converts straight into that URL.
			URL url = ex.getRequestURI().toURL();
			asked.merge(url.toString(), 1, Integer::sum);
			// NO_PROXY sends the forwarded request straight to the target; in missing mode nothing
			// is sent, since opening a connection alone does not connect.
			HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
			int code = missing ? 404 : c.getResponseCode();
			byte[] body = code == 200 ? c.getInputStream().readAllBytes() : new byte[0];
			// Only a 200 body is copied; any other code goes out with length -1, which tells
			// HttpServer there is no body.
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		}

		public void stop() {
			// The proxy is removed from the app before the server stops.
			Network.setNoProxy();
			server.stop(0);
		}
	}
}
