/*
 * Reads a guild page line by line and fills a Guild from markers in the HTML and inline script,
 * then loads its member roster. The scan stops at end of stream or at a line containing
 * footer-ads. The roster request is built from the guild's base URL and page URL, so the scan must
 * set both before readMembers runs.
 */
package com.syratec.wow.leech;

import com.syratec.common.HTMLEntities;
import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.parse.HtmlParser;
import com.syratec.common.parse.IElement;
import com.syratec.wow.metier.Guild;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GuildDirect extends AbstractGuildLeecher {

	private ICache cache;
	/**
	 * The caller may supply this to be filled in; otherwise parse creates one.
	 */
	private Guild guild = null; 


	public GuildDirect(ICache cache, Guild guild, String fullUrl) {
		super(cache, fullUrl);
		this.cache = cache;
		this.guild = guild;

	}

	public GuildDirect(ICache cache, String fullUrl) {
		super(cache, fullUrl);
		this.cache = cache;
	}

	@Override
	protected String getBaseUrl() {
		return getFullUrl();
	}

	@Override
	protected Guild parse(InputStream is) throws ParseException, IOException,
			NetworkException {

		if (guild == null) {
			guild = new Guild();
		}

		BufferedReader lines = new BufferedReader(new InputStreamReader(is,"UTF-8"),8192);
		String line = null;
		// Ensures only the first background-image line sets the base URL and the region.
		boolean baseUrlDefined = false;
		
		while (true) {
			line = lines.readLine();
			if (line == null || line.contains("footer-ads"))
				break;

			if (line.contains("class=\"last\"")) {
				IElement a = HtmlParser.readNode(lines);
				String url = a.attribute("href");
				guild.setUrl(url);

				// The link text has the form Name@Realm; text without @ makes dual[1] throw
				// ArrayIndexOutOfBoundsException.
				String[] dual = a.getText().split("@");
				guild.setName(HTMLEntities.unhtmlentities(dual[0].trim()));
				guild.setRealmName(HTMLEntities.unhtmlentities(dual[1].trim()));
			}

			if (line.contains("'ring'")) {
				String faction = StringUtils.between(line, ": '", "'");
				guild.setFaction(faction);
			}

			if (line.contains("'bg'")) {
				// Tabard lines hold style then colour: a line like 'bg': [ 3, 12 ] gives
				// background 3 and colour 12.
				String v1 = StringUtils.between(line, ": [", ", ");
				String v2 = StringUtils.between(line, ", ", " ]");
				guild.getTabard().setBg(Integer.parseInt(v1.trim()));
				guild.getTabard().setBgColor(Integer.parseInt(v2.trim()));
			}
			if (line.contains("'border'")) {
				String v1 = StringUtils.between(line, ": [", ", ");
				String v2 = StringUtils.between(line, ", ", " ]");
				guild.getTabard().setBorder(Integer.parseInt(v1.trim()));
				guild.getTabard().setBorderColor(Integer.parseInt(v2.trim()));
			}
			if (line.contains("'emblem'")) {
				String v1 = StringUtils.between(line, ": [", ", ");
				String v2 = StringUtils.between(line, ", ", " ]");
				guild.getTabard().setEmblem(Integer.parseInt(v1.trim()));
				guild.getTabard().setEmblemColor(Integer.parseInt(v2.trim()));
			}

			if (line.contains("<div class=\"name\">")) {
				IElement div = HtmlParser.readNode(lines);
				// Level is the text in the first strong of the first span; the level text is the
				// div text up to the first comma.
				String lvl = div.get("span", 0).get("strong", 0).getText();
				guild.setLevel(Integer.parseInt(lvl.trim()));
				String lvlText = StringUtils.before(div.getText(), ",");
				guild.setLevelText(lvlText.trim());

				String nMembers = div.get("span", "class", "members").getText();
				guild.setMemberText(nMembers);
			}

			if (line.contains("<div class=\"achievements\">")) {
				String afterHref = StringUtils.after(line, "href=");
				// Achievement points are the link text on this same line, between "> and </a.
				String aContent = StringUtils.between(afterHref, "\">", "</a");
				guild.setAchievements(Integer.parseInt(aContent.trim()));
			}
			
			if (!baseUrlDefined && line.contains("background-image")) {
				// The base is the part of the background URL before wow, converted by Proxy; the
				// region is derived from that base.
				String v1 = StringUtils.between(line, "url(\"", "wow");
				String base = Proxy.convertFromContentUrl(v1);
				guild.setBaseUrl(base);
				guild.setRegion(Proxy.getRegion(base));
				baseUrlDefined = true;
			}
		}

		return readMembers();

	}

	private Guild readMembers() throws NetworkException, ParseException {
		// charge la liste des membres
		ICache newCache = cache.newInstance();
		GuildMemberListDirect leech = new GuildMemberListDirect(newCache, guild);
		guild.setMemberList(leech.call());
		newCache.commit();
		return guild;

	}

}
