/*
 * Parses an item search page into a list of upgrade candidates. After the "var _ =" marker, the
 * next line holds semicolon-separated assignments of per-item JSON, from which id-to-quality and
 * id-to-icon maps are built. The JSON array after ", data:" up to "});" is then read into Items.
 * Low-level entries are skipped, and reading stops at the item being upgraded. JSON errors are
 * logged when a logger is set and rethrown as ParseException.
 */
package com.syratec.wow.leech;

import com.syratec.JsonReader;
import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.Item;
import com.syratec.wow.wowhead.WHSearchUrlBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lecture d'objets via Wowhead.
 *
 */
public class UpgradeItemDirect extends AbstractUpgradeItemLeecher {
    
	private int upgradedItemId;
	private String lang;
	private Logger log;

    /**
     * The language for item URLs comes from the locale.
     */
    public UpgradeItemDirect(ICache cache, int itemId, int itemType, int classe, int level, String special, WHSearchUrlBuilder.LOCALE locale) {
    	super(cache, itemId, itemType, classe, level, special, locale);
    	upgradedItemId = itemId;
    	this.lang = locale.getLang();
	}
    
    public UpgradeItemDirect(ICache cache, int itemId, int itemType, int classe, int level, String special, WHSearchUrlBuilder.LOCALE locale, Logger log) {
    	this(cache, itemId, itemType, classe, level, special, locale);
    	this.log = log;
	}

    /**
     * Built from a ready URL, the language is read between "lang=" and ";".
     */
    public UpgradeItemDirect(ICache cache, String url, int upgradedItemId) {
    	super(cache, url);
    	this.lang = StringUtils.between(url, "lang=", ";");
    	this.upgradedItemId = upgradedItemId;
	}

	@Override
	protected String getBaseUrl() {
        return getFullUrl();
	}

	@Override
    protected List<Item> parse(InputStream is) throws LeechService.ParseException, IOException, LeechService.NetworkException {
		try {
			InputStreamReader in = null;
			try {
				in = new InputStreamReader(is, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			BufferedReader lines = new BufferedReader(in);
			
			String line;
			while (true) {
				line = lines.readLine();
				if (line == null) {
					// A missing marker is raised as a JSONException so it takes the same
					// log-and-ParseException path.
					throw new JSONException("Marqueur de données introuvable");
				}
				if (line.contains("var _ =")) {
					break;
				}
			}
			line = lines.readLine();
			String[] itemDetail = line.split(";");
			Map<Integer, Integer> qualityMap = new HashMap<Integer, Integer>(itemDetail.length);
			Map<Integer, String> iconeNameMap = new HashMap<Integer, String>(itemDetail.length);
			for (String detail : itemDetail) {
				String[] kv = detail.split("=");
				// Only entries with exactly one "=" are used. The id drops the key's first two
				// characters and its last, so "_[123]" gives 123.
				if (kv.length == 2) {
					int itemId = Integer.parseInt(kv[0].substring(2, kv[0].length() - 1));
					JSONObject jDetail = new JSONObject(kv[1]);
					int quality = jDetail.getInt("quality");
					qualityMap.put(itemId, quality);
					String iconeName = jDetail.getString("icon");
					iconeNameMap.put(itemId, iconeName);
				}
			}
			JSONArray jList = JsonReader.getJsonArrayWithBraces(lines, ", data:", "});");
			List<Item> resultList = new ArrayList<Item>();
			for (int p = 0; p < jList.length(); p++) {
				JSONObject j = jList.getJSONObject(p);
				Item i = new Item();
				i.setiLevel(j.getInt("level"));
				i.setHeroic(j.optInt("heroic") > 0);
				// Entries with level below 2 are skipped.
				if (i.getiLevel() < 2) {
					continue;
				}
				int id = j.getInt("id");
				if (id == upgradedItemId) {
					// Reaching the upgraded item itself ends the list, so only entries listed
					// before it are returned.
					break;
				}
				// The name's first character is dropped.
				i.setName(j.getString("name").substring(1));
				i.setUrl(lang, id);
				try {
					// Source arrays are stored as their JSON text, or null when absent. A missing
					// required level is left unset.
					i.setSourceType(j.getJSONArray("source").toString());
				} catch (Exception ex) {
					i.setSourceType(null);
				}
				try {
					i.setSourceTypeDesc(j.getJSONArray("sourcemore").toString());
				} catch (JSONException ex) {
					i.setSourceTypeDesc(null);
				}
				try {
					i.setLevelMin(j.getInt("reqlevel"));
				} catch (Exception ex) { }
				
				// Quality and icon come from the maps built from the marker line, keyed by id.
				i.setQuality(qualityMap.get(id));
				i.setIconName(iconeNameMap.get(id));
				resultList.add(i);
			}
			return resultList;
			} catch (JSONException e) {
				if (log!=null) {
					// Logging happens before the ParseException is raised.
					log.log(Level.SEVERE, e.toString(), e);
				}
				throw new LeechService.ParseException(e);
			}
	}

}
