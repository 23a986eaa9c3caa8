/*
 * Base class for leech services that produce an Item from an address fixed at construction, which
 * subclasses read through getFullUrl.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.Item;

public abstract class AbstractItemLeecher extends LeechService<Item> {

	private String fullUrl;

	public AbstractItemLeecher(ICache cache, String fullUrl) {
		super(cache);
		this.fullUrl = fullUrl;
	}

	protected String getFullUrl() {
		return fullUrl;
	}

}
