/*
 * Builds a zone page address from a language and a zone id, then turns that page into a list of
 * Boss objects. parse skips to the line holding "var tabsRelated" and drops the line after it. It
 * cuts the script block between "new Listview(" and ");" and rewrites it before parsing it as
 * JSON. It then walks the block's "data" array and maps each boss entry through getBoss. A JSON
 * error anywhere, including a missing or non-numeric field in getBoss, fails the whole list as
 * ParseException.
 */
package com.syratec.wow.leech;

import com.syratec.JsonReader;
import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.Boss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BossListDirect extends LeechService<List<Boss>> 
{
	private String	url;

	public BossListDirect(ICache cache, String lang, int zoneId) 
	{
		super(cache);
		url = String.format("http://%s.wowhead.com/zone=%s", lang, zoneId);		
	}

	@Override
	protected String getBaseUrl() 
	{
		return url;
	}

	@Override
	protected List<Boss> parse(InputStream is) throws ParseException, IOException, NetworkException 
	{
		BufferedReader lines = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
		
		List<Boss> list = new ArrayList<Boss>();
		
		String tabsRelated;
		while ((tabsRelated = lines.readLine()) != null)
			if (tabsRelated.contains("var tabsRelated")) break;
		
		// On saute la ligne qui suit
		lines.readLine();
		try {
			String jsonDonne = StringUtils.getBlock(lines, "new Listview(", ");").toString();
			// Each shortest run from "$WH" to the next "')" becomes the literal '-'. For example,
			// $WH.foo('a') turns into '-'.
			jsonDonne = jsonDonne.replaceAll("\\$WH.+?'\\)", "'-'");
			JSONObject json = JsonReader.getJsonObject(jsonDonne);
			JSONArray donjonList = json.getJSONArray("data");
			for (int i = 0; i < donjonList.length(); i++)
			{
				JSONObject o = donjonList.getJSONObject(i);
				// optInt gives 0 when "boss" is absent, so only entries whose flag is exactly 1
				// are kept.
				if (o.optInt("boss") == 1)
					list.add(getBoss(o));
			}
		} catch (JSONException e) {
			throw new ParseException(e);
		} 
		
		// A JSON error is raised above, so only a fully parsed list is returned here.
		return list;
	}
	
	/**
	 * Transformer une ligne JSON en Boss.
	 * @param o
	 * @return
	 */
	private Boss getBoss(JSONObject o) throws JSONException 
	{
		Boss item = new Boss();
		item.setName(o.getString("name"));
		item.setId(o.getInt("id"));
		item.setType(o.getInt("type"));
		item.setClassification(o.getInt("classification"));

		return item;
	}
	
}
