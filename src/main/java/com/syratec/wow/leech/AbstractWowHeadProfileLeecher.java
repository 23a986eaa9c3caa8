/*
 * Base class for leech services that produce a WowHeadProfile from one address, which is set at
 * construction and read by subclasses through getFullUrl.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.WowHeadProfile;

/**
 * Recueillir l'objet WowHeadProfile via le web
 */
public abstract class AbstractWowHeadProfileLeecher extends LeechService<WowHeadProfile> {

	private String fullUrl;

	public AbstractWowHeadProfileLeecher(ICache cache, String fullUrl) {
		super(cache);
		this.fullUrl = fullUrl;
	}

	protected String getFullUrl() {
		return fullUrl;
	}
}
