/*
 * Reads a map position page. It scans lines up to a "clear" marker, picking the real map id from a
 * "[map zone=N]" tag and a display id from a displayId entry. It then extracts the g_mapperData
 * JSON block and hands it to MapPosition.set. If the stream ends early, the partly filled position
 * is returned.
 */
package com.syratec.wow.leech;

import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.MapPosition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lecture des positions sur une carte.
 *
 */
public class MapPositionDirect extends AbstractMapPositionLeecher {

	private ICache cache;

    public MapPositionDirect(ICache cache, String fullUrl) {
        super(cache, fullUrl);
        this.cache = cache;
    }

	@Override
	protected String getBaseUrl() {
        return getFullUrl();
	}
    
	@Override
    protected MapPosition parse(InputStream is) throws LeechService.ParseException, IOException, LeechService.NetworkException {
    	MapPosition p = new MapPosition();
        try {
			BufferedReader lines = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
			String line = "";
			// `line` starts empty so the first line is always read. The scan stops at the first
			// line containing class="clear or style="clear.
			while (!(line.contains("class=\"clear") || line.contains("style=\"clear"))) {
				line = lines.readLine();
				if (line == null) {
					lines.close();
					return p;
				}
				if (line.contains("[map zone=")) {
					p.setRealMapId(Integer.parseInt(StringUtils.between(line,"[map zone=","]").trim()));
				}
				if (line.contains("displayId")) {
					try {
						// The display id is read up to "}" first. If that is not numeric and the
						// line mentions "humanoid", it is read up to "," and the model type is set
						// to 32.
						p.setDisplayId(Integer.parseInt(StringUtils.between(line, "displayId:", "}").trim()));
					} catch (NumberFormatException ex) {
						try {
							if (line.contains("humanoid")) {
								p.setDisplayId(Integer.parseInt(StringUtils.between(line, "displayId:", ",").trim()));
								p.setModelType(32);
							}
						} catch (NumberFormatException ex2) { }
					}
				}
			}
	        try {
				// Every run of digits followed by a colon gets an underscore prefix, so "{12:{"
				// becomes "{_12:{" before JSON parsing.
				String string = StringUtils.getBlock(lines,"g_mapperData = ", ";").toString().replaceAll("(\\d+:)", "_$1");
				JSONObject jsonObject = new JSONObject(string);
				p.set(jsonObject);
			} catch (JSONException ex) {
				throw new LeechService.ParseException(ex);
			} catch (NullPointerException ex) {
			} finally {
				lines.close();
			}
		} catch (LeechService.ParseException ex) {
			throw ex;
		} catch (Exception ex) { }
        return p;
    }

}
