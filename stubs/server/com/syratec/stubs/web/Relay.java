package com.syratec.stubs.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.syratec.common.leech.NoCache;
import com.syratec.wow.leech.CharacterProfileDirect;
import com.syratec.wow.leech.CharacterSearchDirect;
import com.syratec.wow.leech.GuildDirect;
import com.syratec.wow.leech.ItemDirect;
import com.syratec.wow.leech.NewsInfoDirect;
import com.syratec.wow.leech.UpgradeItemDirect;

/**
 * Stand-in for the vendor's relay (google_leechproxy): runs the app's own *Direct scraper of the request
 * against the stand-in pages and answers the result as one serialized object, gzip'd when zip=1. A failure
 * is answered as a RuntimeException object in its place, which the app's proxies rethrow.
 */
class Relay implements HttpHandler {

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = WebStandIn.query(ex);
		Object answer;
		try {
			answer = scrape(q);
		} catch (RuntimeException e) {
			answer = e;
		} catch (Exception e) {
			answer = new RuntimeException(e.toString());
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream("1".equals(q.get("zip")) ? new GZIPOutputStream(bytes) : bytes);
		out.writeObject(answer);
		out.close();
		WebStandIn.send(ex, 200, "application/octet-stream", bytes.toByteArray());
	}

	static Object scrape(Map<String, String> q) throws Exception {
		String sid = q.get("sid");
		String u = q.get("u");
		if ("wcs".equals(sid)) {
			return new CharacterSearchDirect(new NoCache(), q.get("r"), q.get("l"), q.get("n")).call();
		} else if ("wcp".equals(sid)) {
			// the profile and guild urls come encoded twice
			return new CharacterProfileDirect(new NoCache(), URLDecoder.decode(u, "UTF-8")).call();
		} else if ("wgu".equals(sid)) {
			return new GuildDirect(new NoCache(), URLDecoder.decode(u, "UTF-8")).call();
		} else if ("wit".equals(sid)) {
			return new ItemDirect(new NoCache(), u).call();
		} else if ("wug".equals(sid)) {
			return new UpgradeItemDirect(new NoCache(), u, Integer.parseInt(q.get("i"))).call();
		} else if ("nzi".equals(sid)) {
			return new NewsInfoDirect(new NoCache(), u).call();
		}
		throw new RuntimeException("Unknown service " + sid);
	}
}
