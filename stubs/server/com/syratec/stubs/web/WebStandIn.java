package com.syratec.stubs.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for every web server the app contacts: the game's armory and database sites, the vendor's relay
 * and services, the connectivity probe and the tracker. One HttpServer on 127.0.0.1:80 answers by Host
 * header, an HttpsServer on 127.0.0.1:443 answers the same routes for the mail host (certificate in
 * stubs/mail.p12). The JVM reaches it through stubs/hosts (-Djdk.net.hosts.file). Static answers are files
 * under stubs/web/&lt;host&gt;/, the others are computed from the request (see Vendor).
 * It listens on the address that the hosts file gives the vendor's hosts (127.0.0.1 in stubs/hosts).
 * Paths are relative to the working directory (the project's base directory).
 */
public class WebStandIn implements HttpHandler {

	static final File WEB = new File("stubs/web");
	static final String KEYSTORE = "stubs/mail.p12";
	static final String PASSWORD = "standin";
	/** Set once the servers run: a system property, shared by every class loader of the JVM. */
	static final String STARTED = "stubs.web.started";

	/** Routes, first match wins: host (or ".domain" for all its sub-hosts), path prefix, handler. */
	private final List<Object[]> routes = new ArrayList<Object[]>();

	/** Starts both servers, once per JVM (Robolectric may load this class in several sandboxes). */
	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null)
				return;
			WebStandIn web = new WebStandIn();
			web.route("probe.example", "/", new Static("probe.example", null));
			web.route("us.battle.net", "/en-us/data/opensearch", new Static("us.battle.net", null));
			web.route("app.vendor.example", "/v.do", new Vendor.VersionCheck());
			Vendor.Mailbox mailbox = new Vendor.Mailbox();
			web.route("app.mailservice.example", "/m.do", mailbox);
			web.route("app.mailservice.example", "/mark.do", mailbox);
			web.route("app.newsfeed.example", "/getMmoNews.do", new Vendor.MmoNews());
			web.route("app.newsfeed.example", "/pics/", new Static("app.newsfeed.example", null));
			web.route("tracker.example", "/e.php", new Vendor.Tracker());
			web.route("ga.vendor.example", "/", new Static("ga.vendor.example", "page.html"));
			Relay relay = new Relay();
			web.route("relay.example", "/google_leechproxy", relay);
			web.route("proxy-service.example", "/google_leechproxy", relay);
			// routes of the game's sites
			web.route("static.wowhead.com", "/modelviewer/", new Models());
			web.route(".wowhead.com", "/profile=", new Models());
			ArmoryItems.route(web);
			Armory.route(web);
			ArmoryGuild guild = new ArmoryGuild();
			for (String lang : new String[] { "de", "en", "es", "fr", "ko", "ru", "zh" })
				web.route(".battle.net", "/wow/" + lang + "/guild/", guild);
			web.route("us.battle.net", ArmoryGuild.TABARDS, guild);
			Database database = new Database();
			for (String prefix : new String[] { "/zone", "/npc=", "/items=", "/js/locale_", "/images/wow/" })
				web.route(".wowhead.com", prefix, database);

			ExecutorService pool = Executors.newCachedThreadPool();
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("probe.example"), 80), 50);
			http.createContext("/", web);
			http.setExecutor(pool);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("probe.example"), 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", web);
			https.setExecutor(pool);
			http.start();
			https.start();
			System.setProperty(STARTED, "80,443");
		}
	}

	/** JDK provider asked by name: Robolectric may put Conscrypt first in the JVM's providers. */
	private static SSLContext sslContext() throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(KEYSTORE);
			ks.load(in, PASSWORD.toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	void route(String host, String prefix, HttpHandler handler) {
		routes.add(new Object[] { host, prefix, handler });
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":.*", "").toLowerCase();
			String path = path(ex);
			for (Object[] r : routes) {
				String h = (String) r[0];
				if ((host.equals(h) || h.startsWith(".") && host.endsWith(h)) && path.startsWith((String) r[1])) {
					((HttpHandler) r[2]).handle(ex);
					return;
				}
			}
			notFound(ex);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** Path of the request, "//" joined to "/" (the app builds some URLs with "//"). */
	static String path(HttpExchange ex) {
		// toString keeps the request target as sent: getPath would read "//x/..." as an authority
		String uri = ex.getRequestURI().toString();
		int q = uri.indexOf('?');
		return (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
	}

	/** Query parameters, decoded. */
	static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0)
					map.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** Data file under stubs/web/, as text. */
	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(WEB, name).toPath()), "UTF-8");
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type + "; charset=UTF-8", body.getBytes("UTF-8"));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// HttpServer sends the reason phrase of the code ("Not Found" for 404)
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/html", "<html><body>Not Found</body></html>");
	}

	/** Files of stubs/web/&lt;dir&gt;/ by request path ("/" gives index.html), or one fixed file for every path. */
	static class Static implements HttpHandler {
		final String dir;
		final String file;

		Static(String dir, String file) {
			this.dir = dir;
			this.file = file;
		}

		public void handle(HttpExchange ex) throws IOException {
			String name = file != null ? file : path(ex).endsWith("/") ? path(ex) + "index.html" : path(ex);
			File f = new File(new File(WEB, dir), name);
			if (!f.isFile()) {
				notFound(ex);
				return;
			}
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
					: name.endsWith(".js") ? "application/javascript" : "text/html; charset=UTF-8";
			send(ex, 200, type, Files.readAllBytes(f.toPath()));
		}
	}
}
