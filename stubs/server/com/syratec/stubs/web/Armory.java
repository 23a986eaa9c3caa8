package com.syratec.stubs.web;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the armory's character pages on every region host (*.battle.net), the same for every language:
 * - the search /wow/&lt;lang&gt;/search?f=wowcharacter&amp;q=&lt;name&gt;: the page characters/search.html whose
 *   rows are the row.html of each character held whose name contains q (any case), none for an unknown name;
 * - the character pages /wow/&lt;lang&gt;/character/&lt;realm&gt;/&lt;Name&gt;/advanced (advanced.html; any other
 *   page X of the character: X.html);
 * - the portraits /static-render/&lt;region&gt;/&lt;realm&gt;/&lt;Name&gt;-avatar.jpg (avatar.png of the character,
 *   404 without one) and the alternate ones /wow/static/images/2d/avatar/&lt;race&gt;-&lt;sex&gt;.jpg (icons/avatar.png);
 * - the icons .../icons/&lt;size&gt;/&lt;name&gt;.jpg (icons/&lt;name&gt;.png, 404 for another name).
 * Data under stubs/web/armory/characters/&lt;realm&gt;/&lt;Name&gt;/ and stubs/web/armory/icons/; the images are
 * PNG whatever the extension asked (the app decodes either).
 */
class Armory implements HttpHandler {

	static final File CHARACTERS = new File(WebStandIn.WEB, "armory/characters");
	static final File ICONS = new File(WebStandIn.WEB, "armory/icons");
	/** Languages of the app's pages (assets translate/) */
	static final String[] LANGS = { "de", "en", "es", "fr", "ko", "ru", "zh" };

	static void route(WebStandIn web) {
		Armory armory = new Armory();
		for (String lang : LANGS) {
			web.route(".battle.net", "/wow/" + lang + "/search", armory);
			web.route(".battle.net", "/wow/" + lang + "/character/", armory);
		}
		web.route(".battle.net", "/static-render/", armory);
		web.route(".battle.net", "/wow/static/images/2d/avatar/", armory);
		web.route(".battle.net", "/wow-assets/static/images/icons/", armory);
		web.route("wow.zamimg.com", "/images/wow/icons/", armory);
		web.route("content.battlenet.com.cn", "/wow/icons/", armory);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = WebStandIn.path(ex);
		File f;
		if (path.matches("/wow/../search.*")) {
			search(ex);
			return;
		} else if (path.matches("/wow/../character/.*")) {
			f = new File(CHARACTERS, path.substring("/wow/xx/character/".length()) + ".html");
		} else if (path.startsWith("/static-render/")) {
			// /static-render/eu/stonebrook/Elandra-avatar.jpg
			f = new File(CHARACTERS, path.replaceFirst("^/static-render/[^/]+/", "").replace("-avatar.jpg", "/avatar.png"));
		} else if (path.startsWith("/wow/static/images/2d/avatar/")) {
			f = new File(ICONS, "avatar.png");
		} else {
			f = new File(ICONS, path.replaceFirst(".*/", "").replaceFirst("\\.[a-z]+$", ".png"));
		}
		if (!f.isFile()) {
			WebStandIn.notFound(ex);
			return;
		}
		WebStandIn.send(ex, 200, f.getName().endsWith(".png") ? "image/png" : "text/html; charset=UTF-8",
				Files.readAllBytes(f.toPath()));
	}

	/** The search page with the rows of the characters whose name contains q. */
	private void search(HttpExchange ex) throws IOException {
		String q = WebStandIn.query(ex).get("q");
		q = q == null ? "" : q.toLowerCase();
		StringBuilder rows = new StringBuilder();
		File[] realms = CHARACTERS.listFiles();
		Arrays.sort(realms);
		for (File realm : realms) {
			File[] characters = realm.isDirectory() ? realm.listFiles() : new File[0];
			Arrays.sort(characters);
			for (File c : characters) {
				File row = new File(c, "row.html");
				if (c.getName().toLowerCase().contains(q) && row.isFile()) {
					rows.append(new String(Files.readAllBytes(row.toPath()), "UTF-8"));
				}
			}
		}
		WebStandIn.send(ex, 200, "text/html", WebStandIn.read("armory/characters/search.html").replace("{rows}", rows));
	}
}
