/*
 * Runs a character search through the relay. Region, language and name go out as plain parameters
 * under a service code. The reply is a serialized CharacterSearch, gzip-compressed when the zip
 * flag is set.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.wow.metier.CharacterSearch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class CharacterSearchProxy extends AbstractCharacterSearchLeecher {
	private boolean zip;

	public CharacterSearchProxy(ICache cache, String region, String lang,
			String forName, boolean zip) {
		super(cache, region, lang, forName);
		this.zip = zip;
	}

	@Override
	protected String getBaseUrl() {
		return "http://relay.example/google_leechproxy";
	}

	@Override
	protected void buildParameters(Map<String, String> params) {
		params.put("sid", "wcs");
		params.put("r", getRegion());
		params.put("l", getLang());
		params.put("n", getName());
		if( zip ) {
			params.put("zip", "1");
		}
	}

	@Override
	protected CharacterSearch parse(InputStream is) {
		try {
			if( zip ) {
				is = new GZIPInputStream(is);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		Object o = readObject( is );
		if( o == null ) {
			throw new RuntimeException("readObject returned null!");
		}
		// Null was rejected above; any other object that is not a search result is assumed to be a
		// runtime exception from the relay and rethrown.
		if( !(o instanceof CharacterSearch) ) {
			throw (RuntimeException) o;
		}
		return (CharacterSearch) o;	
	}

}
