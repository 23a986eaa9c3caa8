/*
 * Base class for leech services that produce a list of NewsInfo entries from one address, which is
 * set at construction and read by subclasses through getFullUrl.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.NewsInfo;

import java.util.ArrayList;

public abstract class AbstractNewsInfoLeecher extends LeechService<ArrayList<NewsInfo>> {

	private String fullUrl;

	public AbstractNewsInfoLeecher(ICache cache, String fullUrl) {
		super(cache);
		this.fullUrl = fullUrl;
	}

	protected String getFullUrl() {
		return this.fullUrl;
	}
}
