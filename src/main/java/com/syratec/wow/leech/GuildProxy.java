/*
 * Fetches a guild through the relay. The request carries a service code, the URL-encoded guild
 * page URL and an optional zip flag. The reply is a serialized Guild, gunzipped first when zip is
 * set.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.wow.metier.Guild;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class GuildProxy extends AbstractGuildLeecher {
	private boolean zip;

	public GuildProxy(ICache cache, String fullUrl, boolean zip) {
		super(cache, fullUrl);
		this.zip = zip;
	}
	@Override
	protected String getBaseUrl() {
		return "http://relay.example/google_leechproxy";
	}

	@Override
	protected void buildParameters(Map<String, String> params) {
		params.put("sid", "wgu");
		try {
			params.put("u", URLEncoder.encode(getFullUrl(), "UTF-8"));
		} catch (UnsupportedEncodingException e) { }
		if( zip ) {
			params.put("zip", "1");
		}
	}

	@Override
	protected Guild parse(InputStream is) {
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
		// After the null check, any object that is not a Guild is assumed to be a runtime
		// exception sent back by the relay and is rethrown.
		if( !(o instanceof Guild) ) {
			throw (RuntimeException) o;
		}
		return (Guild) o;
	}

}
