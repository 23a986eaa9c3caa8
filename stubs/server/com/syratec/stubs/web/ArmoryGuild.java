package com.syratec.stubs.web;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the armory's guild pages: /wow/&lt;lang&gt;/guild/&lt;realm&gt;/&lt;name&gt;/ (index.html),
 * .../roster (roster.html, ?page=N gives roster-N.html) and the tabard layer images
 * /wow/static/images/guild/tabards/&lt;layer&gt;.png. Files under stubs/web/armory/guild/, the same for every
 * language; a guild or page it does not hold answers 404.
 */
class ArmoryGuild implements HttpHandler {

	static final String TABARDS = "/wow/static/images/guild/tabards/";

	public void handle(HttpExchange ex) throws IOException {
		String path = WebStandIn.path(ex);
		String name;
		if (path.startsWith(TABARDS)) {
			name = "tabards/" + path.substring(TABARDS.length());
		} else {
			name = path.replaceFirst("^/wow/[^/]+/guild/", "");
			name += name.endsWith("/") ? "index" : "";
			String page = WebStandIn.query(ex).get("page");
			name += page == null || page.equals("1") ? ".html" : "-" + page + ".html";
		}
		File f = new File(WebStandIn.WEB, "armory/guild/" + name);
		if (!f.isFile()) {
			WebStandIn.notFound(ex);
			return;
		}
		WebStandIn.send(ex, 200, name.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8", Files.readAllBytes(f.toPath()));
	}
}
