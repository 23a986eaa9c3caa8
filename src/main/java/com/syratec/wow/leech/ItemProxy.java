/*
 * Gets an item through the proxy. The request goes to the proxy base URL with service id "wit",
 * the real page URL and an optional zip flag. The reply, gunzipped when zip is set, is decoded by
 * readObject into either an Item or a RuntimeException, which is rethrown.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.wow.metier.Item;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Lecture des données d'un objet via le proxy.
 *
 */
public class ItemProxy extends AbstractItemLeecher {
	
	private String url;
	/**
	 * When true, the proxy is asked for a compressed reply and the stream is wrapped in
	 * GZIPInputStream before decoding.
	 */
	private boolean zip;
	
	public ItemProxy(ICache cache, String url, boolean zip) {
        super(cache, url);
		this.url = url;
		this.zip = zip;
	}
	
	@Override
	protected String getBaseUrl() {
		return Proxy.baseUrl;
	}
	
    @Override
    protected void buildParameters(Map<String, String> p) {
        p.put("sid", "wit");
    	p.put("u", getFullUrl());
    	if (zip) {
    		p.put("zip", "1");
    	}
    }
	
    @Override
    protected Item parse(InputStream is) {
    	Item item;
    	try {
    		if (zip) {
    			is = new GZIPInputStream(is);
    		}
    		Object o = readObject(is);
			if (o == null) {
				throw new RuntimeException("readObject returned null!");
			}
    		if (o instanceof Item) {
    			item = (Item)o;
    		} else {
    			// Any non-Item payload is cast and thrown, so it must be a RuntimeException.
    			throw (RuntimeException)o;
    		}
    	} catch (IOException e) {
    		// I/O failures, including a bad gzip stream, are rethrown unchecked.
    		throw new RuntimeException(e);
    	}
    	return item;
    }

}
