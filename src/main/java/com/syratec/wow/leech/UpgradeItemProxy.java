/*
 * Gets upgrade candidates for an item through the proxy. The request carries service id "wug", the
 * search URL built by the parent, the item id as "i" and an optional zip flag. The reply,
 * gunzipped when zip is set, is decoded by readObject into either a list of items or a
 * RuntimeException, which is rethrown.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.wow.metier.Item;
import com.syratec.wow.wowhead.WHSearchUrlBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Lecture des objets de remplacement via le proxy.
 *
 */
public class UpgradeItemProxy extends AbstractUpgradeItemLeecher {
	
	/**
	 * Sent to the proxy as the "i" parameter.
	 */
	private int itemId;
	private boolean zip;
	
	public UpgradeItemProxy(ICache cache, int itemId, int itemType, int classe, int level, String special, WHSearchUrlBuilder.LOCALE locale, boolean zip) {
        super(cache, itemId, itemType, classe, level, special, locale);
        this.itemId = itemId;
		this.zip = zip;
	}
	
	@Override
	protected String getBaseUrl() {
		return Proxy.baseUrl;
	}
	
    @Override
    protected void buildParameters(Map<String, String> p) {
        p.put("sid", "wug");
    	p.put("u", getFullUrl());
    	// The item id goes in as decimal text.
    	p.put("i", ""+itemId);
    	if (zip) {
    		p.put("zip", "1");
    	}
    }
	
    @Override
    protected List<Item> parse(InputStream is) {
    	List<Item> resultList;
    	try {
    		if (zip) {
    			is = new GZIPInputStream(is);
    		}
    		Object o = readObject(is);
			if (o == null) {
				throw new RuntimeException("readObject returned null!");
			}
    		if (o instanceof List<?>) {
    			// Any List passes the check; elements are cast to Item without checking.
    			resultList = (List<Item>)o;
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
