/*
 * Parses a character's or guild's news feed. It skips to the first profile-section marker, reads
 * the next HTML node and turns each li into a NewsInfo. Each entry gets a type code from its class
 * prefix, a date, and a description template in which linked names become "__N__" and a step name
 * "__S__". Type-specific item or achievement link data is added too. No marker yields an empty
 * list, and any exception becomes a ParseException.
 */
package com.syratec.wow.leech;

import com.syratec.common.HTMLEntities;
import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.common.parse.HtmlParser;
import com.syratec.common.parse.IElement;
import com.syratec.wow.metier.NewsInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lecture des nouvelles d'un personnage ou d'une guilde via l'armurerie.
 *
 */
public class NewsInfoDirect extends AbstractNewsInfoLeecher {
	
	private ICache cache;

    public NewsInfoDirect(ICache cache, String fullUrl) {
        super(cache, fullUrl);
        this.cache = cache;
    }

	@Override
	protected String getBaseUrl() {
        return getFullUrl();
	}
    
	@Override
    protected ArrayList<NewsInfo> parse(InputStream is) throws LeechService.ParseException, IOException, LeechService.NetworkException {
        try {
        	BufferedReader lines = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
			String line;
			while(true) {
				line = lines.readLine();
				if (line == null) {
					return new ArrayList<NewsInfo>(); 
				}
				if (line.contains("class=\"profile-section\"") || line.contains("\"profile-section\"")) {
	        		return getResultsFrom(lines);
	        	}
			}
		} catch (Exception e) {
			throw new LeechService.ParseException(e);
		}
    }
    
    private ArrayList<NewsInfo> getResultsFrom(BufferedReader lines) throws LeechService.ParseException, IOException {
		ArrayList<NewsInfo> resultList = new ArrayList<NewsInfo>();
		IElement ul = HtmlParser.readNode(lines);
		boolean isFromGuild = false;
		// On a guild page the node is a div whose inner div holds the ul. The flag shifts which
		// links are the owner and the object.
		if (ul.getName().equals("div")) {
    		ul = ul.get("div").get("ul");
    		isFromGuild = true;
    	}
		for (IElement li : ul.getNodeList("li")) {
			NewsInfo info = new NewsInfo();
			String clazz = li.attribute("class");
			// Type codes: no class or "item-looted" gives 0, "bosskill" 1, "ach" 2, "crit" 3,
			// "item-purch" 4. Any other class leaves the type unset here.
			if (clazz == null || (clazz != null && clazz.startsWith("item-looted"))) {
				info.setType((short) 0); // Objet looté
			} else if (clazz.startsWith("ach")) {
				info.setType((short) 2); // Hauts faits
			} else if (clazz.startsWith("crit")) {
				info.setType((short) 3); // Critere
			} else if (clazz.startsWith("item-purch")) {
				info.setType((short) 4); // Achat
			} else if (clazz.startsWith("bosskill")) {
				info.setType((short) 1); // Kill de boss
			}
			IElement dl = li.get("dl");
			String fullDescription;
			info.setDate(dl.get("dt").getText());
			IElement dd = dl.get("dd");
			fullDescription = net(dd.getText());
			IElement divDetail = dd.get("div");
			if (divDetail != null) {
				String detail = net(divDetail.getText());
				// The dd text ends with the nested div's text, which is cut off and kept apart. If
				// it does not end that way, a RuntimeException is thrown, and parse turns it into
				// a ParseException. Example: full "Earned X Step" with detail "Step" leaves
				// "Earned X ".
				if (!fullDescription.trim().endsWith(detail.trim())) {
					throw new RuntimeException(String.format("Erreur d'algo dans NewsInfoDirect : '%s' devrait terminer par '%s'.", fullDescription.trim(), detail.trim()));
				}
				fullDescription = fullDescription.substring(0,fullDescription.length()-detail.length());
				info.setAchievementDescription(detail);
			}
			IElement a;
			
			// recherche d'une icone
			IElement aSpan = dd.get("a");
			if (aSpan != null) {
				IElement span = aSpan.get("span");
				if (span != null) {
					String style = span.attribute("style");
					// The icon name is the part of the first link's span style between
					// "/icons/18/" and ".jpg".
					String icon = StringUtils.between(style, "/icons/18/", ".jpg");
					info.setIconName(icon);
				}
			}
			// pour les news de guilde : lien du membre puis lien de l'objet
			if (isFromGuild) {
				// Guild news: link 1 is the member and link 2 the object. Otherwise link 1 is the
				// object.
				IElement aOwner = dd.get("a",1);
				String oName = aOwner.getText();
				// Every occurrence of the name becomes "__N__", so owner and object share the same
				// placeholder.
				fullDescription = fullDescription.replace(oName,"__N__");
				info.setOwnerName(net(oName));
				info.setOwnerShortUrl(StringUtils.after(aOwner.attribute("href"), "/character"));
				a = dd.get("a",2);
			} else {
				a = dd.get("a",1);
			}
			if (a != null) {
				String nom = a.getText();
				fullDescription = fullDescription.replace(nom,"__N__");
				info.setObjectName(net(nom));
			}
			IElement strong = dd.get("strong");
			if (strong != null) {
				String step = strong.getText();
				fullDescription = fullDescription.replace(step,"__S__");
				info.setStepName(net(step));
			}
			// "]" characters are removed from the template.
			info.setDescription(net(fullDescription.replaceAll("]", "")));
			switch(info.getType()) {
				case 0:
					// Only for looted items whose link points to "/item/": the id is the int after
					// "/item/", the quality the int after "-q" in the class, and data-item is kept
					// raw.
					if (a != null && a.attribute("href") != null && a.attribute("href").contains("/item/")) {
						info.setItemId(Integer.parseInt(StringUtils.after(a.attribute("href"), "/item/")));
						info.setItemQuality(Integer.parseInt(StringUtils.after(a.attribute("class"), "-q")));
						info.setItemData(a.attribute("data-item"));
					}
					break;
				case 2:
				case 3:
					if (a != null)
						info.setAchievementLink(StringUtils.after(a.attribute("href"), "#"));
					break;
			}
			resultList.add(info);
		}
	    return resultList;
    }

    /**
     * Turns newlines into spaces, trims, then decodes HTML entities.
     */
    private String net(String detail) {
        return HTMLEntities.unhtmlentities(detail.replaceAll("\n"," ").trim());
    }

}
