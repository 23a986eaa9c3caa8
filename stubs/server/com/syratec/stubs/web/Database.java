package com.syratec.stubs.web;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the game database site (www, en, fr, de, es, ru... .wowhead.com and static.wowhead.com), the same
 * for every language: the zone lists (zones=2 dungeons, zones=3 raids), a zone's page with its creatures, a
 * creature's page with its zone, model and map positions, the item search that ranks the items of a slot for an
 * upgrade, the locale script, the zone maps and the dungeon icons. Pages are computed from the tables of
 * stubs/web/database/ (zones.txt, npcs.txt, items.txt: tab-separated, a header line first).
 */
class Database implements HttpHandler {

	static final String DIR = "database/";

	public void handle(HttpExchange ex) throws IOException {
		String path = WebStandIn.path(ex);
		String page = null;
		if (path.startsWith("/zones=")) {
			page = zones(path.substring(7));
		} else if (path.startsWith("/zone=")) {
			page = zone(path.substring(6));
		} else if (path.startsWith("/npc=")) {
			page = npc(path.substring(5));
		} else if (path.startsWith("/items=")) {
			page = items(WebStandIn.query(ex).get("filter"));
		} else if (path.startsWith("/js/locale_")) {
			// one locale script for every language
			WebStandIn.send(ex, 200, "application/javascript", WebStandIn.read(DIR + "locale.js"));
			return;
		} else {
			// /images/wow/maps/<locale>/normal/<zone>-<phase>.jpg, /images/wow/icons/medium/<icon>.jpg
			String name = path.substring(path.lastIndexOf('/') + 1);
			File f = new File(WebStandIn.WEB, DIR + (path.startsWith("/images/wow/maps/") ? "maps/" : "icons/") + name);
			if (path.startsWith("/images/wow/maps/") && !f.isFile()) {
				// a map under maps/<locale>/ has no copy in the other languages
				f = new File(WebStandIn.WEB, DIR + "maps/" + path.split("/")[4] + "/" + name);
			}
			if (f.isFile()) {
				WebStandIn.send(ex, 200, "image/jpeg", Files.readAllBytes(f.toPath()));
				return;
			}
		}
		if (page == null) {
			WebStandIn.notFound(ex);
		} else {
			WebStandIn.send(ex, 200, "text/html", page);
		}
	}

	/** Rows of a table, header line left out. */
	static List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : WebStandIn.read(DIR + name).split("\n"))
			if (line.length() > 0)
				rows.add(line.split("\t", -1));
		return rows.subList(1, rows.size());
	}

	static String[] row(String table, String id) throws IOException {
		for (String[] r : table(table))
			if (r[0].equals(id))
				return r;
		return null;
	}

	/** Dungeons (2) or raids (3): id, name, category, expansion, minlevel, maxlevel, nplayers. */
	static String zones(String category) throws IOException {
		StringBuilder data = new StringBuilder();
		for (String[] z : table("zones.txt")) {
			if (z[2].equals(category)) {
				data.append(data.length() > 0 ? ",\n" : "").append("{id:").append(z[0]).append(",name:\"").append(z[1])
						.append("\",category:").append(z[2]).append(",expansion:").append(z[3]).append(",minlevel:")
						.append(z[4]).append(",maxlevel:").append(z[5]).append(",nplayers:").append(z[6]).append("}");
			}
		}
		return "<html><head><title>Zones</title></head><body>\n<div id=\"lv-zones\" class=\"listview\"></div>\n"
				+ "<script type=\"text/javascript\">\nnew Listview({template: 'zone', id: 'zones', data: [\n" + data
				+ "\n]});\n</script>\n</body></html>\n";
	}

	/** A zone and its creatures (npcs.txt: id, name, zone, boss, type, classification, ...). */
	static String zone(String id) throws IOException {
		String[] z = row("zones.txt", id);
		if (z == null)
			return null;
		StringBuilder data = new StringBuilder();
		for (String[] n : table("npcs.txt")) {
			if (n[2].equals(id)) {
				data.append(data.length() > 0 ? ",\n" : "").append("{id:").append(n[0]).append(",name:\"").append(n[1])
						.append("\",boss:").append(n[3]).append(",type:").append(n[4]).append(",classification:")
						.append(n[5]).append(",location:[").append(id).append("]}");
			}
		}
		return "<html><head><title>" + z[1] + "</title></head><body>\n<h1>" + z[1] + "</h1>\n"
				+ "<script type=\"text/javascript\">\nvar tabsRelated = new Tabs({parent: 'tabs-related'});\n"
				+ "// creatures of the zone\nnew Listview({template: 'npc', id: 'npcs', tabs: tabsRelated, data: [\n" + data
				+ "\n]});\ntabsRelated.flush();\n</script>\n</body></html>\n";
	}

	/** A creature: its zone, its model (humanoid or not) and its positions on the zone's map (phase 1). */
	static String npc(String id) throws IOException {
		String[] n = row("npcs.txt", id);
		if (n == null)
			return null;
		String coords = "[" + n[8].replace(" ", "],\n[") + "]";
		return "<html><head><title>" + n[1] + "</title></head><body>\n<h1>" + n[1] + "</h1>\n"
				+ "<div class=\"text\">Location: [map zone=" + n[2] + "]</div>\n"
				+ "<script type=\"text/javascript\">var g_npcModel = {type: 1, typeId: " + n[0] + ", displayId: " + n[6]
				+ ("1".equals(n[7]) ? ", humanoid: 1" : "") + "};</script>\n<div class=\"clear\"></div>\n"
				+ "<script type=\"text/javascript\">\nvar g_mapperData = {" + n[2] + ": {1: {count: "
				+ n[8].split(" ").length + ", coords: [\n" + coords + "\n]}}};\n</script>\n</body></html>\n";
	}

	/**
	 * Item search for an upgrade (filter ub=class;...;wt=stats;wtv=weights;upg=item;...;maxrl=level;): the items
	 * of the upgraded item's slot that the class can use, best first by their score (the sum of each stat times
	 * its weight; item level between equal scores), the upgraded item among them. items.txt: id, name, quality,
	 * level, reqlevel, slot, icon, classes (empty = all), heroic, source, sourcemore, stats (stat:value,...).
	 */
	static String items(String filter) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		for (String kv : filter.split(";"))
			if (kv.indexOf('=') > 0)
				f.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		String[] upg = row("items.txt", f.get("upg"));
		List<String[]> found = new ArrayList<String[]>();
		for (String[] i : table("items.txt")) {
			if (upg != null && i[5].equals(upg[5]) && (i[7].length() == 0 || Arrays.asList(i[7].split(",")).contains(f.get("ub")))
					&& Integer.parseInt(i[4]) <= Integer.parseInt(f.get("maxrl")))
				found.add(i);
		}
		final String[] wt = f.get("wt").split(":"), wtv = f.get("wtv").split(":");
		Collections.sort(found, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				int c = score(b) - score(a);
				return c != 0 ? c : Integer.parseInt(b[3]) - Integer.parseInt(a[3]);
			}

			int score(String[] item) {
				int score = 0;
				for (String stat : item[11].split(","))
					for (int w = 0; w < wt.length; w++)
						if (stat.startsWith(wt[w] + ":"))
							score += Integer.parseInt(wtv[w]) * Integer.parseInt(stat.substring(wt[w].length() + 1));
				return score;
			}
		});
		StringBuilder details = new StringBuilder();
		StringBuilder data = new StringBuilder();
		for (String[] i : found) {
			details.append("_[").append(i[0]).append("]={quality:").append(i[2]).append(",icon:'").append(i[6]).append("'};");
			data.append(data.length() > 0 ? ",\n" : "").append("{id:").append(i[0]).append(",name:\"").append(i[2])
					.append(i[1]).append("\",level:").append(i[3]).append(",reqlevel:").append(i[4]).append(",slot:")
					.append(i[5]).append("1".equals(i[8]) ? ",heroic:1" : "").append(",source:").append(i[9])
					.append(i[10].length() > 0 ? ",sourcemore:" + i[10] : "").append("}");
		}
		return "<html><head><title>Items</title></head><body>\n<div id=\"lv-items\" class=\"listview\"></div>\n"
				+ "<script type=\"text/javascript\">\nvar _ = g_items;\n" + details + "\n"
				+ "new Listview({template: 'item', id: 'items', sort: ['-score'], data: [\n" + data
				+ "\n]});\n</script>\n</body></html>\n";
	}
}
