/*
 * Base class for leech services that produce a list of Item objects from one fixed address. Either
 * the shared WHSearchUrlBuilder instance builds that address once in the constructor, from item
 * id, type, class, level, special and locale, or the caller passes it ready-made. Subclasses read
 * it through getFullUrl.
 */
package com.syratec.wow.leech;

import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.Item;
import com.syratec.wow.wowhead.WHSearchUrlBuilder;

import java.util.List;

/**
 * L'url qui donne une liste d'items
 */
public abstract class AbstractUpgradeItemLeecher extends LeechService<List<Item>> {

	private String fullUrl;

	/** WowHead ! */
	public AbstractUpgradeItemLeecher(ICache cache, int itemId, int itemType, int classe, int level, String special,
			WHSearchUrlBuilder.LOCALE locale) {
		super(cache);
		WHSearchUrlBuilder builder = WHSearchUrlBuilder.getInstance();
		this.fullUrl = builder.getUrl(itemId, itemType, classe, level, special, locale);
	}
	
	public AbstractUpgradeItemLeecher(ICache cache, String fullUrl){
		super(cache);
		this.fullUrl = fullUrl;
	}

	protected String getFullUrl() {
		return this.fullUrl;
	}
}
