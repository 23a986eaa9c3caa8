package com.syratec.stubs.web;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the armory's item pages (/wow/&lt;lang&gt;/item/&lt;id&gt;), their tooltips (.../tooltip), the
 * characters' feeds (/wow/&lt;lang&gt;/character/&lt;realm&gt;/&lt;name&gt;/feed, files
 * stubs/web/armory/feeds/&lt;realm&gt;/&lt;name&gt;.html) and the achievements' icons of the feeds
 * (.../icons/56/achievement_*.jpg, PNG files of stubs/web/armory/items/icons/). Item pages and tooltips
 * are computed from one row of stubs/web/armory/items/items.txt (tab-separated, a header line first, one line
 * per item, a weapon without invType); the same for every language.
 */
class ArmoryItems implements HttpHandler {

	static final String DIR = "armory/items/";
	static final String FEEDS = "armory/feeds/";
	/** Languages that the app may ask (its translations). */
	static final String[] LANGS = { "de", "en", "es", "fr", "ko", "ru", "zh" };

	/** Its routes, before the character pages' routes: the feeds and icons are under their prefixes. */
	static void route(WebStandIn web) {
		ArmoryItems items = new ArmoryItems();
		for (String lang : LANGS) {
			web.route(".battle.net", "/wow/" + lang + "/item/", items);
			for (File realm : new File(WebStandIn.WEB, FEEDS).listFiles())
				for (String name : realm.list())
					web.route(".battle.net", "/wow/" + lang + "/character/" + realm.getName() + "/"
							+ name.replace(".html", "/feed"), items);
		}
		web.route(".battle.net", "/wow-assets/static/images/icons/56/achievement_", items);
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = WebStandIn.path(ex);
		String[] p = path.split("/");
		String page = null;
		if (path.endsWith(".jpg")) {
			File f = new File(WebStandIn.WEB, DIR + "icons/" + p[p.length - 1].replace(".jpg", ".png"));
			if (f.isFile()) {
				WebStandIn.send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
				return;
			}
		} else if (path.endsWith("/feed")) {
			// /wow/<lang>/character/<realm>/<name>/feed
			page = WebStandIn.read(FEEDS + p[4] + "/" + p[5] + ".html");
		} else if (p.length > 4) {
			String[] item = row(p[4]);
			if (item != null)
				page = p.length > 5 && p[5].equals("tooltip") ? tooltip(item, host(ex)) : page(item, p[2], host(ex));
		}
		if (page == null) {
			WebStandIn.notFound(ex);
		} else {
			WebStandIn.send(ex, 200, "text/html", page);
		}
	}

	static String host(HttpExchange ex) {
		return ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
	}

	/** items.txt: id, name, quality, ilvl, icon, classId, class, subClassId, type, invType, slot, source, zone, drop. */
	static String[] row(String id) throws IOException {
		for (String line : WebStandIn.read(DIR + "items.txt").split("\n")) {
			String[] r = line.split("\t", -1);
			if (r[0].equals(id))
				return r;
		}
		return null;
	}

	/** Icon frame then the item's specs: the item page's detail block and the tooltip. */
	static String specs(String[] i, String host, boolean tooltip) {
		return "<span class=\"icon-frame frame-56\" style=\"background-image: url(&quot;http://" + host
				+ "/wow-assets/static/images/icons/56/" + i[4] + ".jpg&quot;);\"></span>\n"
				+ (tooltip ? "<h3 class=\"color-q" + i[2] + "\">" + i[1] + "</h3>\n" : "")
				+ "<ul class=\"item-specs\">\n<li>Item Level " + i[3] + "</li>\n<li>Binds when picked up</li>\n"
				+ "<li><span class=\"float-right\">" + i[8] + "</span>" + i[10] + "</li>\n</ul>\n";
	}

	static String tooltip(String[] i, String host) {
		return "<div class=\"wiki-tooltip\">\n" + specs(i, host, true)
				+ "<span class=\"color-tooltip-yellow\">Sell Price: 1 gold</span>\n</div>\n";
	}

	/**
	 * Trail: armory, items, class, sub-class, inventory type (none for a weapon: its sub-class stands for the
	 * slot), the item. Sources: the creature that drops it, in its zone.
	 */
	static String page(String[] i, String lang, String host) {
		String items = "/wow/" + lang + "/item/?classId=" + i[5];
		String trail = "<li><a href=\"/wow/" + lang + "/\">Armory</a></li>\n<li><a href=\"/wow/" + lang
				+ "/game/\">Game Guide</a></li>\n<li><a href=\"/wow/" + lang + "/item/\">Items</a></li>\n<li><a href=\""
				+ items + "\">" + i[6] + "</a></li>\n<li><a href=\"" + items + "&amp;subClassId=" + i[7] + "\">" + i[8]
				+ "</a></li>\n" + (i[9].length() == 0 ? "" : "<li><a href=\"" + items + "&amp;subClassId=" + i[7]
				+ "&amp;invType=" + i[9] + "\">" + i[10] + "</a></li>\n") + "<li class=\"last\">" + i[1] + "</li>\n";
		String related = "";
		if (i.length > 11 && i[11].length() > 0) {
			related = "<ul class=\"tabs\">\n<li><a id=\"tab-dropCreatures\" href=\"#dropCreatures\">Dropped by (1)</a></li>\n"
					+ "</ul>\n<div class=\"table full-width\">\n<table>\n<tbody>\n<tr><td><a href=\"#\" data-fansite=\""
					+ i[11] + "\">" + i[11].split("\\|")[2] + "</a></td><td>Boss</td><td>85</td><td><a href=\"#\" "
					+ "data-fansite=\"" + i[12] + "\">" + i[12].split("\\|")[2] + "</a></td><td><span class=\"drop-d3\">"
					+ i[13] + "</span></td></tr>\n</tbody>\n</table>\n</div>\n";
		}
		return "<html>\n<head><title>" + i[1] + " - Items</title></head>\n<body>\n<div class=\"content-trail\">\n"
				+ "<ol class=\"ui-breadcrumb\">\n" + trail + "</ol>\n</div>\n<div id=\"wiki\" class=\"wiki-item\">\n"
				+ "<div class=\"title\">\n<h2 class=\"color-q" + i[2] + "\">" + i[1] + "</h2>\n</div>\n"
				+ "<div class=\"item-detail\">\n" + specs(i, host, false) + "</div>\n<div class=\"related\">\n"
				+ "<span class=\"related-title\">Related</span>\n" + related + "</div>\n</div>\n</body>\n</html>\n";
	}
}
