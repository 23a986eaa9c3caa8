package com.syratec.stubs.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the vendor's services: version check, mail service, news gallery feed and event tracker,
 * answering in the formats the app parses. Their data are files under stubs/web/&lt;host&gt;/.
 */
class Vendor {

	/** app.vendor.example/v.do: "x;&lt;latest version&gt;;&lt;first usage, s&gt;" (no newline); first usage = first call of the device. */
	static class VersionCheck implements HttpHandler {
		final Map<String, Long> firstUsage = new HashMap<String, Long>();

		public synchronized void handle(HttpExchange ex) throws IOException {
			String ai = WebStandIn.query(ex).get("ai");
			if (!firstUsage.containsKey(ai))
				firstUsage.put(ai, System.currentTimeMillis() / 1000);
			String latest = WebStandIn.read("app.vendor.example/latest-version").trim();
			WebStandIn.send(ex, 200, "text/plain", "x;" + latest + ";" + firstUsage.get(ai));
		}
	}

	/**
	 * app.mailservice.example: m.do?c=1 = count of unread mails, m.do = XML list, mark.do?as=R|D&amp;mi=ids marks
	 * read or deletes. Mails from messages.txt (id, date ms, read, from, object, isUrl, content; tab-separated),
	 * each device (ai) with its own copy, their state kept in memory while the server runs.
	 */
	static class Mailbox implements HttpHandler {
		final List<String[]> messages = new ArrayList<String[]>();
		final Map<String, List<String[]>> boxes = new HashMap<String, List<String[]>>();

		Mailbox() throws IOException {
			for (String line : WebStandIn.read("app.mailservice.example/messages.txt").split("\n"))
				if (line.trim().length() > 0)
					messages.add(line.split("\t"));
		}

		public synchronized void handle(HttpExchange ex) throws IOException {
			Map<String, String> q = WebStandIn.query(ex);
			List<String[]> mails = boxes.get(q.get("ai"));
			if (mails == null) {
				mails = new ArrayList<String[]>();
				for (String[] m : messages)
					mails.add(m.clone());
				boxes.put(q.get("ai"), mails);
			}
			if (WebStandIn.path(ex).equals("/mark.do")) {
				List<String> ids = Arrays.asList(q.get("mi").split(","));
				for (Iterator<String[]> it = mails.iterator(); it.hasNext();) {
					String[] m = it.next();
					if (ids.contains(m[0])) {
						if ("D".equals(q.get("as")))
							it.remove();
						else
							m[2] = "true";
					}
				}
				WebStandIn.send(ex, 200, "text/plain", "OK");
			} else if ("1".equals(q.get("c"))) {
				int unread = 0;
				for (String[] m : mails)
					if (!m[2].equals("true"))
						unread++;
				WebStandIn.send(ex, 200, "text/plain", String.valueOf(unread));
			} else {
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<messages>\n");
				for (String[] m : mails) {
					xml.append("<message id=\"").append(m[0]).append("\" date=\"").append(m[1])
							.append("\" from=\"").append(esc(m[3])).append("\" dest=\"").append(esc(q.get("ai")))
							.append("\" object=\"").append(esc(m[4])).append("\" type=\"info\" read=\"").append(m[2])
							.append("\" isUrl=\"").append(m[5]).append("\">").append(esc(m[6])).append("</message>\n");
				}
				WebStandIn.send(ex, 200, "text/xml", xml.append("</messages>\n").toString());
			}
		}

		static String esc(String s) {
			return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
		}
	}

	/**
	 * app.newsfeed.example/getMmoNews.do: ObjectOutputStream (not gzip'd) of an ArrayList of TreeMap with
	 * newsid, newstitle, newspic, url, from news.txt (one news a line, those 4 fields tab-separated).
	 */
	static class MmoNews implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			ArrayList<TreeMap<String, String>> news = new ArrayList<TreeMap<String, String>>();
			for (String line : WebStandIn.read("app.newsfeed.example/news.txt").split("\n")) {
				String[] f = line.split("\t");
				if (f.length < 4)
					continue;
				TreeMap<String, String> n = new TreeMap<String, String>();
				n.put("newsid", f[0]);
				n.put("newstitle", f[1]);
				n.put("newspic", f[2]);
				n.put("url", f[3]);
				news.add(n);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(news);
			out.close();
			WebStandIn.send(ex, 200, "application/octet-stream", bytes.toByteArray());
		}
	}

	/**
	 * tracker.example/e.php: "OK". The events received (their query, one a line) are kept in the system
	 * property stubs.web.events, shared by every class loader of the JVM.
	 */
	static class Tracker implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			synchronized (System.getProperties()) {
				System.setProperty("stubs.web.events",
						System.getProperty("stubs.web.events", "") + ex.getRequestURI().getRawQuery() + "\n");
			}
			WebStandIn.send(ex, 200, "text/plain", "OK");
		}
	}
}
