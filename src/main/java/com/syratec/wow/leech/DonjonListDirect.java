/*
 * Loads the list of dungeons or raids from a zone list page. It pulls out the JSON object passed
 * to the page's Listview script call and turns each entry of its data array into a Donjon,
 * skipping one excluded id.
 */
package com.syratec.wow.leech;

import com.syratec.JsonReader;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.Donjon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonjonListDirect extends LeechService<List<Donjon>> {
	private String url;

	public DonjonListDirect(ICache cache, String lang, boolean raid) {
		super(cache);
		// The raid flag picks the zone category in the URL, 3 for raids and 2 otherwise; lang
		// becomes the host prefix.
		this.url = String.format("http://%s.wowhead.com/zones=%s", lang,
				(raid ? 3 : 2));

	}

	@Override
	protected String getBaseUrl() {
		return url;
	}

	@Override
	protected List<Donjon> parse(InputStream is) throws ParseException,
			IOException, NetworkException {
		BufferedReader lines = new BufferedReader(new InputStreamReader(is, "UTF-8"),8192);
		List<Donjon> list = new ArrayList<Donjon>();

		/** Advance to "listview" line */
		String line = null;
		// Skips to the first line that mentions listview; if there is none, the loop just stops at
		// end of stream.
		while( true ) {
			line = lines.readLine();
			if( line == null )
				break;

			line = line.trim();
			if( line.contains("listview") )
				break;
		}
		lines.readLine(); // skip the next line

		try {
			// Parses the text between new Listview( and ); and rethrows any JSON error as an
			// IOException that keeps the cause.
			JSONObject jLv = JsonReader.getJsonObject(lines, "new Listview(", ");");
			JSONArray donjonList = jLv.getJSONArray("data");
			for (int i = 0; i < donjonList.length(); i++) {
				JSONObject o = donjonList.getJSONObject(i);
				if (o.getInt("id") != 5723) // excluded zone
					list.add(getDonjon(o));
			}
		} catch (JSONException ex) {
			throw (IOException) new IOException("Malformed listview data: " + ex.getMessage()).initCause(ex);
		}
		return list;
	}

	private Donjon getDonjon(JSONObject o) throws JSONException {
		Donjon item = new Donjon();

		item.setName(o.getString("name"));
		item.setId(o.getInt("id"));
		// Name and id are required and throw JSONException when absent; the remaining fields
		// default to 0.
		item.setMinLevel(o.optInt("minlevel"));
		item.setMaxLevel(o.optInt("maxlevel"));
		item.setExtension(o.optInt("expansion"));
		item.setHeroicLevel(o.optInt("heroicLevel"));
		item.setNbPlayers(o.optInt("nplayers"));
		item.setTerritory(o.optInt("territory"));
		return item;
	}
}
