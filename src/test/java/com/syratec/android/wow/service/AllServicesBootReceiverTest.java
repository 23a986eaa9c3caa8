/*
 * Sends BOOT_COMPLETED to the application and runs the main looper so that its receivers execute.
 * It then drains the started-service queue and expects exactly the news and favorites services, in
 * that order.
 */
package com.syratec.android.wow.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syratec.android.wow.service.favorites.FavoriteUpdateService;
import com.syratec.android.wow.service.news.NewsService;
import com.syratec.stubs.host.HostRunner;

@RunWith(HostRunner.class)
public class AllServicesBootReceiverTest {

	@Test
	public void bootCompletedStartsNewsAndFavoritesServices() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcast delivery waits on the main looper; without idle no receiver would have run
		// yet.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = new ArrayList<String>();
		// Pulls started services until the queue returns null.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			started.add(i.getComponent().getClassName());
		// Comparing the list's text checks both the order and that no other service was started.
		assertEquals("[" + NewsService.class.getName() + ", " + FavoriteUpdateService.class.getName() + "]", started.toString());
	}
}
