/*
 * Base class for leech services that produce a CharacterSearch. It keeps the region, language and
 * searched name given at construction, and subclasses read them back through the getters.
 * getRegion swaps one region alias when it returns the value.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.CharacterSearch;

/**
 * L'url qui donne résultats de recherche de personnages.
 */
public abstract class AbstractCharacterSearchLeecher extends LeechService<CharacterSearch> {

	private String region;
	private String lang;
	private String name;

	public AbstractCharacterSearchLeecher(ICache cache, String region, String lang, String forName) {
		super(cache);
		this.region = region;
		this.lang = lang;
		this.name = forName;
	}

	protected String getName() {
		return name;
	}

	// La région "www" correspond à "us"
	protected String getRegion() {
		return region.equals("www") ? "us" : region;
	}

	protected String getLang() {
		return lang;
	}
}
