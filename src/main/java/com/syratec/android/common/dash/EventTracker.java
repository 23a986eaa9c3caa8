/*
 * Reports usage events to a tracking server by putting a category, source, target and numeric id
 * into the query of an HTTP GET. A call counts as a success when the response body contains "OK".
 * send blocks while the request runs; sendAsync runs it on a new thread and drops the result.
 * readStream collects the body, and getActivityId derives an id from an activity's class.
 */
package com.syratec.android.common.dash;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class EventTracker {

	/**
	 * Each constant carries an explicit id, and only that id goes into the request, so reordering
	 * or inserting constants leaves the sent values unchanged.
	 */
	public enum Categories {
		LINK_CLICK(1), 
		NAVIGATION(2), 
		ACTION(3),
		BENCHMARK(4), 
		PAY_OR_DONATE(5), 
		VIEW(6),
		CONFIG_ENABLE(7),
		CONFIG_DISABLE(8);
		final int id;
		private Categories(int id) {
			this.id = id;
		}
	}
	
	public enum Sources {
		WOW_DROID_ARMORY(1),
		MANIAPLANET(2),
		COMMON_LIBRARY(3);
			
		final int id;
		private Sources(int id) {
			this.id = id;
		}
	}
	
	public enum Targets {
		NEWS_MMOSITE(1), 
		READ_MAIL(2), 
		OPEN_ACTIVITY(3),
		FPS_3D_VIEW(4), 
		GEM_CLICK(5), 
		BLIZZARD_AH_APP(6),
		GOOGLE_CHECKOUT_DONATION(7),
		PAYPAL_DONATION(8),
		WIDGET(9),
		BOSS_3D_VIEW(10),
		NOTIFICATION(11),
		POLY_PER_SECOND_3D(12);
		final int id;
		private Targets(int id) {
			this.id = id;
		}
	};

	public static final boolean send(Categories categorie, Sources source, Targets target, long id) {
		boolean ok = false;
		try {
			// With ACTION, COMMON_LIBRARY, WIDGET and id 42 the query becomes
			// cat=3&src=3&target=9&id=42.
			String path = String.format("http://tracker.example/e.php?cat=%s&src=%s&target=%s&id=%s", categorie.id, source.id, target.id, id);
			URL url = new URL(path);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			try {
				urlConnection.setRequestMethod("GET");
				InputStream stream = urlConnection.getInputStream();
				try {
					String content = readStream(stream);
					// Because readStream joins lines without separators, a body with "O" and "K"
					// on two lines still counts as success.
					ok = content.contains("OK");
				} finally {
					stream.close();
				}
			} finally {
				urlConnection.disconnect();
			}
		} catch (MalformedURLException e) {
		} catch (ProtocolException e) {
		} catch (IOException e) {
		}
		// The catches above swallow every failure, so false covers both a network error and a body
		// without "OK".
		return ok;
	}

	public static final void sendAsync(final Categories categorie, final Sources source, final Targets target, final long id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				send(categorie, source, target, id);
			}
		}).start();
	}

	/**
	 * Retourne le contenu du stream, lignes concatenees sans separateur
	 * 
	 * @param source
	 *            Le stream a lire
	 * @return Le Contenu du stream
	 * @throws IOException
	 */
	public static String readStream(InputStream source) throws IOException {
		StringWriter write = new StringWriter();
		InputStreamReader streamReader = new InputStreamReader(source);
		BufferedReader buffer = new BufferedReader(streamReader);
		while (true) {
			String line = buffer.readLine();
			if (line == null) {
				break;
			}
			write.write(line);
		}
		return write.toString();
	}

	public static long getActivityId(Activity activity) {
		// The int hash code is widened to long, so the id can be negative, and two activity
		// classes may share one.
		long id = activity.getClass().getName().hashCode();
		return id;
	}
}
