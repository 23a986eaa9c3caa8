/*
 * Gets news entries through the proxy. The request carries service id "nzi", the real page URL and
 * an optional zip flag. The reply, gunzipped when zip is set, is decoded by readObject into either
 * a list of news or a RuntimeException, which is rethrown.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.wow.metier.NewsInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Lecture des nouvelles via le proxy.
 *
 */
public class NewsInfoProxy extends AbstractNewsInfoLeecher {
	
	private String url;
	private boolean zip;
	
	public NewsInfoProxy(ICache cache, String url, boolean zip) {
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
        p.put("sid", "nzi");
    	p.put("u", getFullUrl());
    	if (zip) {
    		p.put("zip", "1");
    	}
    }
	
    @Override
    protected ArrayList<NewsInfo> parse(InputStream is) {
    	ArrayList<NewsInfo> resultList;
    	try {
    		if (zip) {
    			is = new GZIPInputStream(is);
    		}
    		Object o = readObject(is);
			if (o == null) {
				throw new RuntimeException("readObject returned null!");
			}
    		if (o instanceof List<?>) {
    			// Any List passes the check but is cast to ArrayList<NewsInfo> without checking
    			// its elements.
    			resultList = (ArrayList<NewsInfo>)o;
    		} else {
    			// A non-List payload must be a RuntimeException for this cast.
    			throw (RuntimeException)o;
    		}
    	} catch (IOException e) {
    		// I/O failures, including a bad gzip stream, are rethrown unchecked.
    		throw new RuntimeException(e);
    	}
    	return resultList;
    }

}
