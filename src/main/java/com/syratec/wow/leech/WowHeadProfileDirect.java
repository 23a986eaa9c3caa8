/*
 * Fetches a character's appearance values in two requests. The instance built from a
 * CharacterProfile downloads the profile page and scans it line by line for a numeric id. Once an
 * id above zero is found, it builds a second instance for the load URL on a new cache and returns
 * that instance's result. The second instance copies the integer after ": " on each line holding
 * an appearance key into a WowHeadProfile, and stops at the first line containing ");".
 */
package com.syratec.wow.leech;

import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.wow.metier.CharacterProfile;
import com.syratec.wow.metier.WowHeadProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WowHeadProfileDirect extends AbstractWowHeadProfileLeecher {

	/**
	 * Filled from the language, the region, and the realm and name segments that CharacterProfile
	 * cuts from its URL; URL2 takes the language and the numeric id found by the first pass.
	 */
	private static final String URL1 = "http://%s.wowhead.com/profile=%s.%s.%s"; // lang, region, realm, url du perso
	private static final String URL2 = "http://%s.wowhead.com/profile=load&id=%s"; // lang, id du perso

	/**
	 * Selects the parse branch: 1 for the page lookup built from a profile, 2 for the load by id.
	 */
	private int call;
	private String lang;
	private ICache cache;

	public WowHeadProfileDirect(ICache cache, String lang, CharacterProfile perso) {
		super(cache, String.format(URL1, lang, perso.getRegion(), perso.getRealmUrl(), perso.getNameUrl()));
		this.cache = cache;
		this.lang = lang;
		call = 1;
	}

	private WowHeadProfileDirect(ICache cache, String lang, int id) {
		super(cache, String.format(URL2, lang, id));
		this.lang = lang;
		call = 2;
	}

	@Override
	protected String getBaseUrl() {
		return getFullUrl();
	}
	@Override
	protected WowHeadProfile parse(InputStream is) throws LeechService.ParseException, IOException,
			LeechService.NetworkException {
		WowHeadProfile result = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"),
			8192);
		String line;
		// L'identifiant qui permet de récup le profil
		if (call == 1) {
			int id = 0;
			while ((line = reader.readLine()) != null) {
				if (line.contains("profilah.init")) {
					// A pr_updateStatus value on the same line replaces this id before the check
					// below, so that value wins.
					id = Integer.parseInt(StringUtils.between(line, "id: ", " }"));
				}
				if (line.contains("pr_updateStatus")) {
					try {
						id = Integer.parseInt(StringUtils.between(line, "), ", ","));
					} catch (NumberFormatException e) {
						break;
					}
				}
				if (id > 0) {
					// The nested leecher gets its own cache from newInstance. That cache is
					// committed only after call returns, so an exception from call skips the
					// commit.
					ICache cacheClone = cache.newInstance();
					WowHeadProfileDirect leecher = new WowHeadProfileDirect(cacheClone, lang, id);
					result = leecher.call();
					cacheClone.commit();
					break;
				}
			}
		} else {
			result = new WowHeadProfile();
			while ((line = reader.readLine()) != null) {
				if (line.contains("skincolor")) {
					result.setSkinColor(Integer.parseInt(StringUtils.between(line, ": ", ",")));
				}
				if (line.contains("facetype")) {
					result.setFaceType(Integer.parseInt(StringUtils.between(line, ": ", ",")));
				}
				if (line.contains("features")) {
					result.setFeatures(Integer.parseInt(StringUtils.between(line, ": ", ",")));
				}
				if (line.contains("haircolor")) {
					result.setHairColor(Integer.parseInt(StringUtils.between(line, ": ", ",")));
				}
				if (line.contains("hairstyle")) {
					result.setHairStyle(Integer.parseInt(StringUtils.between(line, ": ", ",")));
				}
				if (line.contains("nomodel")) {
					result.setNomodel(Integer.parseInt(StringUtils.between(line, ": ", ",")));
				}
				// Keys that appear after the first ");" line are ignored. A key never seen leaves
				// its field as WowHeadProfile's constructor set it.
				if (line.contains(");")) {
					break;
				}
			}
		}
		return result;
	}
}
