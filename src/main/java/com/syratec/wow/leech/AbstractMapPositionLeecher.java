/*
 * Base class for leech services that produce a MapPosition; subclasses get the address given at
 * construction through getFullUrl, and it never changes.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.MapPosition;

public abstract class AbstractMapPositionLeecher extends LeechService<MapPosition> {

	private String fullUrl;

	public AbstractMapPositionLeecher(ICache cache, String fullUrl) {
		super(cache);
		this.fullUrl = fullUrl;
	}

	protected String getFullUrl() {
		return fullUrl;
	}

}
