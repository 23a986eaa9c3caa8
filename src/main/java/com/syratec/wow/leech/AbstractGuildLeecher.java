/*
 * Base class for leech services that produce a Guild; the page address given at construction never
 * changes and reaches subclasses only through getFullUrl.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.Guild;

/**
 * L'url qui donne des infos sur une guilde
 */
public abstract class AbstractGuildLeecher extends LeechService<Guild> {

	private String fullUrl;

	public AbstractGuildLeecher(ICache cache, String fullUrl) {
		super(cache);
		this.fullUrl = fullUrl;
	}
	

	protected String getFullUrl() {
		return this.fullUrl;
	}
}
