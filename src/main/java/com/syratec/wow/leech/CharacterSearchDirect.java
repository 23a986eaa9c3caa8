/*
 * Searches characters by name by reading a search results page as HTML. parse skips past the table
 * header and turns each row into a CharacterSearch.Character, taking race, class and faction ids
 * from icon file names. On the first page it then scans the remaining lines for page links. It
 * runs one extra search per further page, each with a fresh cache instance committed afterwards,
 * and appends their rows.
 */
package com.syratec.wow.leech;

import com.syratec.common.HTMLEntities;
import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.parse.HtmlParser;
import com.syratec.common.parse.IElement;
import com.syratec.wow.metier.CharacterSearch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.logging.Logger;

public class CharacterSearchDirect extends AbstractCharacterSearchLeecher {
	/**
	 * Page this request fetches; 0 (the default) or 1 is the first page, and only the first page
	 * follows page links.
	 */
	private int page;
	private ICache cache;
	private Logger log;

	public CharacterSearchDirect(ICache cache, String region, String lang,
			String name) {
		super(cache, region, lang, name);
		this.cache = cache;

	}

	/*
	 * Cree une recherche d'un perso. Passe en parametre la page de la recherche
	 */
	public CharacterSearchDirect(ICache cache, String region, String lang,
			String name, int pageMax) {
		super(cache, region, lang, name);
		this.page = pageMax;
	}

	public CharacterSearchDirect(ICache cache, String region, String lang,
			String name, Logger log) {
		super(cache, region, lang, name);
		this.cache = cache;
		this.log = log;
	}

	@Override
	protected String getBaseUrl() {
		String url = String.format("%s/wow/%s/search", Proxy
				.getDomainForRegion(getRegion()), getLang());
		if (log != null)
			log.info("baseURL:" + url);

		return url;
	}

	@Override
	protected void buildParameters(Map<String, String> map) {
		map.put("f", "wowcharacter");
		map.put("q", getName());

		// Page 1 is sent without a page parameter, so its URL stays the plain search URL.
		if (page > 1) {
			map.put("page", "" + page);
		}
		if (log != null)
			log.info("params:" + map);
	}

	@Override
	protected CharacterSearch parse(InputStream is) throws ParseException,
			IOException, NetworkException {
		CharacterSearch result = new CharacterSearch();
		InputStreamReader in = new InputStreamReader(is, "UTF-8");
		BufferedReader lines = new BufferedReader(in);
		String line = null;
		// Reaching end of stream before a line with </thead means there is no result table, so a
		// ParseException is thrown. A maintenance page is checked on each line before that and
		// reported as MaintenanceException.
		while (true) {
			line = lines.readLine();
			if (line == null) {
				if (log != null)
					log.info("</thead ...> NOT FOUND");
				throw new ParseException(null);
			}
			if (line.contains("landing-maintenance"))
				throw new MaintenanceException();
			if (line.contains("</thead"))
				break;
		}

		// The reader now sits just after the header, so the next node read is the table body with
		// one tr per character.
		IElement tbody = HtmlParser.readNode(lines);
		for (IElement tr : tbody.getNodeList("tr")) {
			CharacterSearch.Character item = new CharacterSearch.Character();

			IElement td1 = tr.get("td", 0);
			item.setName(td1.getText().trim());

			IElement td1a = td1.get("a");
			item.setUrl(td1a.attribute("href"));

			String src = td1a.get("span").get("img").attribute("src");
			String base = Proxy.getDomain(src);
			src = Proxy.getPath(src);
			item.setBaseUrl(base);
			item.setImageUrl(src); 
			item.setAltUrl(StringUtils.after(src, "?alt=" ));

			IElement td2 = tr.get("td", 1);
			item.setLevel(Integer.parseInt(td2.getText().trim()));

			IElement td3 = tr.get("td", 2);
			item.setRace(td3.get("span").attribute("data-tooltip"));
			String raceImgSrc = td3.get("span").get("img").attribute("src");
			// Race id and sex come from the race icon file name: a src ending in race_4_0.jpg
			// gives race id 4 and sex 0, and any other suffix gives sex 1.
			String sRaceId = StringUtils.between(raceImgSrc, "race_", "_");
			item.setRaceId(Integer.parseInt(sRaceId));
			item.setSexe(raceImgSrc.contains("_0.") ? 0 : 1);

			IElement td4 = tr.get("td", 3);
			String classImgSrc = td4.get("span").get("img").attribute("src");
			String sClassId = StringUtils.between(classImgSrc, "class_", ".jpg");
			item.setClasseId(Integer.parseInt(sClassId));
			item.setClasse(td4.get("span").attribute("data-tooltip"));

			IElement td5 = tr.get("td", 4);
			String factionImgSrc = td5.get("span").get("img").attribute("src");
			String sFactionId = StringUtils.between(factionImgSrc, "faction_", ".jpg");
			item.setFactionId(Integer.parseInt(sFactionId));
			item.setFaction(td5.get("span").attribute("data-tooltip"));

			IElement td6 = tr.get("td", 5);
			IElement td6a = td6.get("a");
			// Characters without a guild have no link in this cell, so guild name and URL stay
			// unset.
			if (td6a != null) {
				item.setGuild(td6a.getText().trim());
				item.setGuildUrl(td6a.attribute("href"));
			}

			IElement td7 = tr.get("td", 6);
			item.setRealm(HTMLEntities.unhtmlentities(td7.getText().trim()));

			IElement td8 = tr.get("td", 7);
			item.setBattleground(td8.getText().trim());

			result.add(item);
		}
		if (log != null)
			log.info("Found: " + result.size());

		return pagination(lines, result);
	}

	/**
	 * Verifier si plusieurs pages, recuperer les autre pages
	 */
	private CharacterSearch pagination(BufferedReader lines, CharacterSearch result) throws NetworkException, ParseException {
		// recuperer le nombre de page
		// <a class="junk icon-frame frame-24" href="q=...&amp;f=wowcharacter&amp;page=5">5</a>

		if (page <= 1) {
			// The highest number from any &amp;page= link is kept, so links to pages 2, 3 and 5
			// give pageMax 5. Any exception ends the scan but keeps the maximum found so far.
			String line = null;
			int pageMax = 0;
			try {
				while (true) {
					line = lines.readLine();
					if (line == null)
						break;
					if (line.contains("href=") && line.contains("&amp;page="))
					{
						int p = Integer.parseInt(StringUtils.between(line, "&amp;page=",
								"\""));
						if (p > pageMax)
							pageMax = p;
					}
				}
			} catch (Exception e) {
			}

			if (pageMax > 1) {
				// Sub-requests get page p greater than 1, so they never paginate again; pages 2 to
				// pageMax are fetched in order.
				for (int p = 2; p <= pageMax; p++) {
					ICache newCache = cache.newInstance();

					CharacterSearchDirect req = new CharacterSearchDirect(
							newCache, getRegion(), getLang(), getName(), p);
					result.addAll(req.call());

					newCache.commit();
				}
			}
		}
		return result;
	}

}
