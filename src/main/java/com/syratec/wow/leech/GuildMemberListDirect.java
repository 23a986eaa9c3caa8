/*
 * Reads a guild's roster pages into Guild.Membre objects. The URL is the guild's base URL plus its
 * page URL plus /roster, with ?page=N appended for later pages. Only page 1 reads the page count,
 * then fetches pages 2 to that count, each with a fresh cache instance committed after the call.
 * The returned list therefore holds every page's members in page order.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.common.parse.HtmlParser;
import com.syratec.common.parse.IElement;
import com.syratec.wow.metier.Guild;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GuildMemberListDirect extends LeechService<List<Guild.Membre>>{

	private String url;
	private Guild guild;
	private ICache cache;
	/**
	 * 1 for the first request; only that request reads the pager and fetches further pages.
	 */
	private int page; 

	public GuildMemberListDirect(ICache cache,Guild guild) {
		super(cache);
		this.cache = cache;
		this.guild = guild;
		StringBuffer buf = new StringBuffer(guild.getBaseUrl());
		buf.append( guild.getUrl());
		buf.append("/roster");
		url = buf.toString();
		this.page=1;
	}

	public GuildMemberListDirect(ICache cache, Guild guild, int page) {
		this(cache, guild);
		StringBuffer buf = new StringBuffer(url);
		this.url = buf.append("?page=").append(page).toString();
		this.page = page;
	}

	@Override
	protected String getBaseUrl() {	 
		return url;
	}

	@Override
	protected List<Guild.Membre> parse(InputStream is) throws ParseException,
			IOException, NetworkException {
		List<Guild.Membre> list = new ArrayList<Guild.Membre>();
		BufferedReader lines = new BufferedReader(new InputStreamReader(is,"UTF-8"),8192);
		int pageMax = 1;

		// The page count is the last pager item whose text parses as an integer: items 1, 2, 3 and
		// Next give 3. Non-numeric items are skipped.
		if ( page == 1) {
			readTo(lines, "table-options");
			IElement divOptions = HtmlParser.readNode(lines);
			if (divOptions.getName().equals("div")) {
				for (IElement element : divOptions.get("ul").getNodeList("li")) {
					try {
						pageMax = Integer.parseInt(element.getText().trim());
					} catch (NumberFormatException ex) {}
				}
			}
		}

		// readTo only advances the reader; if the marker is absent it stops at end of stream and
		// returns null, and the next node read starts from there.
		readTo(lines, "div id=\"roster\"");
		IElement tableRoster = HtmlParser.readNode(lines);
		IElement tbody = tableRoster.get("tbody");

		for (IElement tr : tbody.getNodeList("tr")) {
			Guild.Membre membre = new Guild.Membre();
			// Region, realm, faction and base URL are copied from the guild, not read from the
			// row.
			membre.setRegion(guild.getRegion());
			membre.setRealm(guild.getRealmName());
			membre.setFaction(guild.getFaction());
			membre.setBaseUrl(guild.getBaseUrl());


			IElement tdName = tr.get("td", "class", "name");
			membre.setName(tdName.getText());
			membre
			.setUrl(tdName.get("strong").get("a").attribute("href"));

			// Race, class and rank numbers come from each cell's data-raw attribute; their names
			// come from tooltips or cell text.
			IElement tdRace = tr.get("td", "class", "race");
			membre.setRaceNumber(Integer
					.parseInt(tdRace.attribute("data-raw")));
			membre.setRaceName(tdRace.get("span").attribute("data-tooltip"));

			IElement tdClasse = tr.get("td", "class", "cls");
			membre.setClassNumber(Integer.parseInt(tdClasse
					.attribute("data-raw")));
			membre
			.setClassName(tdClasse.get("span").attribute("data-tooltip"));

			IElement tdRank = tr.get("td", "class", "rank");
			membre.setGuildRank(Integer
					.parseInt(tdRank.attribute("data-raw")));
			membre.setGuildRankName(tdRank.getText().trim());

			membre.setLevel(Integer.parseInt(tr.get("td", "class", "lvl")
					.getText().trim()));

			membre.setAchievements(Integer.parseInt(tr.get("td",
					"class", "ach-points").getText().trim())); 

			list.add(membre);
		}

			if ( page == 1 && pageMax > 1) {
				// Requests built with the page constructor have a page greater than 1, so they
				// never paginate again.
				for (int p = 2; p <= pageMax; p++) {
					ICache newCache = cache.newInstance();
					GuildMemberListDirect req = new GuildMemberListDirect(
							newCache, guild, p);
					list.addAll(req.call());
					newCache.commit();
				}
			}
			return list;
		}

		private String readTo(BufferedReader lines, String criteria)
		throws IOException {
			while (true) {
				String line = lines.readLine();
				if (line == null)
					return null;
				if (line.contains(criteria))
					return line;
			}
		}

	}
