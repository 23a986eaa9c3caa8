/*
 * Base class for leech services that build a CharacterProfile from one page address; the address
 * is fixed at construction and subclasses read it through getFullUrl.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.CharacterProfile;

/**
 * L'url qui donne des infos sur un profil principal
 */
public abstract class AbstractCharacterProfileLeecher extends LeechService<CharacterProfile> {

	private String fullUrl;

	public AbstractCharacterProfileLeecher(ICache cache, String fullUrl) {
		super(cache);
		this.fullUrl = fullUrl;
	}

	protected String getFullUrl() {
		return fullUrl;
	}
}
