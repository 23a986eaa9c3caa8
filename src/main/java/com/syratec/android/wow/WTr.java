/*
 * Looks up localized interface strings by key for the current locale. The strings come from two
 * app assets: a character-sheet script kept as raw text, and a strings XML parsed by a SAX handler
 * into a static map. getTranslationOf loads them on first use through prepareTranslation and
 * checks the map first. On a miss it scans the raw script text for the key, and as a last resort
 * it returns a derived profession label or the key itself. The map, its language and the script
 * text are static state shared by every caller. getProfession and resultsFor build keys and
 * headings on top of that lookup.
 */
package com.syratec.android.wow;

import android.content.Context;

import com.syratec.android.common.network.CLog;
import com.syratec.android.common.network.NetworkUtils;

import java.io.InputStream;
import java.util.HashMap;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class WTr {
	/**
	 * The %s is filled with the locale from Wow.getLocale, so locale "fr" opens
	 * "translate/fr/character-sheet.js".
	 */
	static private final String ALT_CHARACTER_SHEET_TRANSLATION = "translate/%s/character-sheet.js";
	static private final String ALT_STRINGS_TRANSLATION = "translate/%s/strings.xml";

	/**
	 * These constants are lookup keys for getTranslationOf. A key that matches neither an id in
	 * the strings asset nor text in the character-sheet script comes back unchanged.
	 */
	public final static String BOOKMARK = "user.change.bookmarks";
	public final static String LABEL_SELECT_CHAR = "user.select.character";
	public final static String LABEL_LEVEL = "level";
	public final static String LABEL_SEARCH = "armory.labels.search";
	public final static String LABEL_CHARS = "menu.characters";
	public final static String LABEL_GUILDS = "menu.guilds";
	public final static String LABEL_ITEMS = "menu.items";
	public final static String LABEL_ARENATEAMS = "menu.arenateams";
	public final static String LABEL_LANG_SELECT = "labels.selectlanguagecolon";
	public final static String LABEL_REGION_SELECT = "labels.selectregioncolon";
	public final static String LABEL_MAILBOX = "create.mailbox";
	public final static String LABEL_REALM = "realmcolon";
	public final static String LABEL_LOADING = "loading";
	public final static String LABEL_ENTER_CHARNAME = "character-search.label.enter-character-name";
	public final static String LABEL_NOFOUND = "noresultsfound";
	public final static String LABEL_ONE_RESULT = "armory.search.oneResult";
	public final static String LABEL_RESULTS = "armory.search.resultsFor";
	public final static String LABEL_ENTER_GUILDNAME = "guild-search.label.enter-guild-name";
	public final static String LABEL_REFRESH = "refreshpage";
	public final static String LABEL_REQ_LEVEL = "armory.item-search.requiredlevel";
	public final static String LABEL_ITEM_LEVEL = "armory.item-search.itemlevel";
	public final static String BOOKMARK_ADD = "user.bookmark.character";

	public final static String LOADING = "loading";
	public final static String ERROR_OCCURED = "armory.labels.errormessage";
	public final static String ERROR_SERVER_BUSY = "armory.maintenance.text";
	public final static String ERROR_NO_CHAR = "error.nodata";
	public final static String ERR_NO_CHAR_HTML = "armory.labels.nocharacter";
	public final static String ERROR_NO_NETWORK = "armory.labels.error.unavailable";
	public final static String FIND_UPGRADE = "textFindUpgrade";

	public final static String GUILD_RANK = "guild-rank";
	public final static String GUILD_LEADER = "guild-leader";
	public final static String GUILD_TOTAL_MEMBERS = "totalmembers";

	// Stats avancedes
	public final static String BASE_STATS_DISPLAY = "baseStatsDisplay";
	/**
	 * The health, mana, rage, runic power and energy keys are not ids in the strings asset.
	 * TranslationSaxHandler stores the entries with ids character.health, character.mana and so on
	 * under these keys instead.
	 */
	public final static String BASE_STATS_HEALTH_DISPLAY = "baseStatsHealthDisplay";
	public final static String BASE_STATS_MANA_DISPLAY = "baseStatsManaDisplay";
	public final static String BASE_STATS_RAGE_DISPLAY = "baseStatsRageDisplay";
	public final static String BASE_STATS_RUNIC_POWER_DISPLAY = "baseStatsRunicDisplay";
	public final static String BASE_STATS_ENERGY_DISPLAY = "baseStatsEnergyDisplay";
	public final static String BASE_STATS_STRENGTH_DISPLAY = "baseStatsStrengthDisplay";
	public final static String BASE_STATS_AGILITY_DISPLAY = "baseStatsAgilityDisplay";
	public final static String BASE_STATS_STAMINA_DISPLAY = "baseStatsStaminaDisplay";
	public final static String BASE_STATS_INTELLECT_DISPLAY = "baseStatsIntellectDisplay";
	public final static String BASE_STATS_SPIRIT_DISPLAY = "baseStatsSpiritDisplay";
	public final static String BASE_STATS_ARMOR_DISPLAY = "baseStatsArmorDisplay";

	public final static String MELEE_DISPLAY = "meleeDisplay";
	public final static String MELEE_DAMAGE_DISPLAY = "meleeDamageDisplay";
	public final static String MELEE_SPEED_DISPLAY = "meleeSpeedDisplay";
	public final static String MELEE_POWER_DISPLAY = "meleePowerDisplay";
	public final static String MELEE_HITRATING_DISPLAY = "meleeHitRatingDisplay";
	public final static String MELEE_EXPERTISE_DISPLAY = "meleeWeaponSkillDisplay";
	public final static String MELEE_CRITICAL_DISPLAY = "meleeCritChanceDisplay";

	public final static String RANGED_DISPLAY = "rangedDisplay";
	public final static String RANGED_DAMAGE_DISPLAY = "rangedDamageDisplay";
	public final static String RANGED_SPEED_DISPLAY = "rangedSpeedDisplay";
	public final static String RANGED_POWER_DISPLAY = "rangedPowerDisplay";
	public final static String RANGED_HITRATING_DISPLAY = "rangedHitRatingDisplay";
	public final static String RANGED_CRITICAL_DISPLAY = "rangedCritChanceDisplay";
	public final static String RANGED_PENETRATION_DISPLAY = "spellPenetrationDisplay";

	public final static String SPELL_DAMAGE_DISPLAY = "spellBonusDamageDisplay";
	public final static String SPELL_DISPLAY = "spellDisplay";
	public final static String SPELL_HITRATING_DISPLAY = "spellHitRatingDisplay";
	public final static String SPELL_CRITICAL_DISPLAY = "spellCritChanceDisplay";
	public final static String SPELL_REGEN_DISPLAY = "spellManaRegenDisplay";
	public final static String SPELL_HASTE_DISPLAY = "spellHasteRatingDisplay";
	public final static String SPELL_BONUS_HEAL_DISPLAY = "spellBonusHealingDisplay";

	public final static String DEFENSE_DISPLAY = "defensesDisplay";
	public final static String DEFENSE_DEFENSE_DISPLAY = "defensesDefenseDisplay";
	public final static String DEFENSE_BLOCK_DISPLAY = "defensesBlockDisplay";
	public final static String DEFENSE_DODGE_DISPLAY = "defensesDodgeDisplay";
	public final static String DEFENSE_PARRY_DISPLAY = "defensesParryDisplay";
	public final static String DEFENSE_RESILIENCE_DISPLAY = "defensesResilienceDisplay";

	public final static String LABEL_SOURCE = "armory.item-search.source";
	public final static String LABEL_AUCTION = "auctionHouse";
	public final static String LABEL_HELP = "armory.login.help";

	public final static String LABEL_ITEM = "armory.tabs.items";

	public final static String REP_HATED = "armory.item-tooltip.hated";
	public final static String REP_HOSTILE = "armory.item-tooltip.hostile";
	public final static String REP_UNFRIENDLY = "armory.item-tooltip.unfriendly";
	public final static String REP_NEUTRAL = "armory.item-tooltip.neutral";
	public final static String REP_FRIENDLY = "armory.item-tooltip.friendly";
	public final static String REP_HONORED = "armory.item-tooltip.honored";
	public final static String REP_REVERED = "armory.item-tooltip.revered";
	public final static String REP_EXALTED = "armory.item-tooltip.exalted";

	/**
	 * No asset entry is expected for this key; getTranslationOf derives its value from the two
	 * profession keys that follow.
	 */
	public final static String PROFESSIONS = "AlgorithmeSpecialProfessions";
	public final static String PROFESSIONS_P = "armory.character.professions-primary";
	public final static String PROFESSIONS_R = "armory.searchColumn.requiresProfession";

	public final static String TALENT_RANK = "talents.rankStrOrder";
	public final static String TALENT_REQTREE = "talents.reqTalentTree";
	public final static String TALENT_PLURAL = "talents.reqTalents.plural";
	public final static String TALENT_SINGLE = "talents.reqTalents.single";
	public final static String TALENT_NEXTRANK = "talents.nextRank";
	
	public final static String ARENA_WEEK = "armory.labels.thisweek";
	public final static  String ARENA_SEASON = "armory.labels.season";
	public final static String ARENA_WINLOSS = "armory.labels.win-loss";
	public final static String ARENA_WINPERCENT = "armory.labels.winpercentage";
	public final static String ARENA_TEAM_MEMBERS = "armory.labels.header.arenateams";
	public final static String ARENA_NOTEAM = "armory.labels.noteam";
	public final static String ARENA_PRATING = "armory.labels.personalratingcolon";
	public final static String ARENA_RATING = "armory.labels.ratingcolon";
	public final static String ARENA_COMBATS = "armory.labels.games";
	public final static String ARENA_2VS2 = "armory.labels.2v2"; 
	public final static String ARENA_3VS3 = "armory.labels.3v3";
	public final static String ARENA_5VS5 = "armory.labels.5v5";

	public final static String ACHIEVEMENTS = "armory.tabs.achievements";
	
	public final static String POINTS = "points";
	public final static String PROGRESS = "progress";
	
	/**
	 * This stays null until prepareTranslation runs, and that null check is what triggers the lazy
	 * load. It is package-visible because the SAX handler writes into it directly.
	 */
	static HashMap<String, String> translation = null;
	/**
	 * Locale the current map was built for; prepareTranslation rebuilds only when Wow.getLocale
	 * returns something different.
	 */
	private static String translation_lang = "";
	/**
	 * Full text of the character-sheet asset, searched on map misses. It is empty until one asset
	 * load succeeds.
	 */
	private static String javascriptTranslation = "";

	/**
	 * Only a null map triggers loading here, so a later locale change is picked up only if
	 * prepareTranslation is called again directly.
	 */
	public static String getTranslationOf(Context context, String string) {
		if (translation == null)
			prepareTranslation(context);
		String trad = translation.get(string);
		if (trad == null) {
			// A hit in the script text is cached in the map, so the next lookup of the same key
			// skips the text scan.
			setTranslationFromJavascriptString(string, javascriptTranslation);
			trad = translation.get(string);
			if (trad == null) {
				// The result is the first space-separated word of the requires-profession text
				// that appears, ignoring case, inside the primary-professions text. For example,
				// "Requires Profession" against "Primary Professions" gives "Profession". The two
				// nested lookups never return null, because a missing key returns itself.
				if (string.equals(PROFESSIONS)) {
					// Ok, last hope, is an localised Alternate Professions ?
					String sa = getTranslationOf(context, PROFESSIONS_R);
					String sl = getTranslationOf(context, PROFESSIONS_P);
					for (String s : sa.split(" ")) {
						if (sl.toUpperCase().contains(s.toUpperCase())) {
							trad = s;
							translation.put(PROFESSIONS, trad);
							break;
						}
					}
					// With no shared word, the whole primary-professions text is used. Either
					// outcome is cached, so the word search runs once per loaded map.
					if (trad == null) {
						trad = sl;
						translation.put(PROFESSIONS, trad);
					}
				} else {
					// Missing keys are not cached, so each later lookup repeats the script scan
					// and logs again.
					CLog.e("WTr key not found", string);
					trad = string;
				}
			}
		}
		return trad;
	}

	/**
	 * The value is the text after the first occurrence of the key, up to the next ";\r\n", so each
	 * script entry is expected to end with that sequence. For example, the text foo = "Hi";\r\n
	 * with key foo leaves ` = "Hi"`. The quote is at index 3, so the stored value is Hi.
	 */
	private static void setTranslationFromJavascriptString(String string,
			String javascriptTranslation) {
		int idx = javascriptTranslation.indexOf(string);
		if (idx >= 0) {
			int i = javascriptTranslation.indexOf(";\r\n", idx + string.length());
			String res = javascriptTranslation.substring(idx + string.length(),
					i);
			// The HTML non-breaking-space entity becomes a plain space before the quotes are
			// stripped.
			res = res.replace("&#160;", " ");
			int j = res.indexOf('"');
			// Unquoting happens only if a quote appears within the first five characters and the
			// value ends with a quote. Otherwise the raw remainder, including any leading " = ",
			// is stored.
			if (j >= 0 && j < 5 && res.endsWith("\"")) {
				res = res.substring(j + 1, res.length() - 1);
			}
			translation.put(string, res);
		}
	}

	public static void prepareTranslation(Context contextp) {
		Context context = contextp.getApplicationContext();
		String trueLocal = Wow.getLocale();
		String s = trueLocal;
		// A fresh map is assigned and the language recorded before any asset is opened. If loading
		// then fails, the map stays empty for this locale, and later calls with the same locale do
		// not retry.
		if (translation == null || !s.equals(translation_lang)) {
			translation_lang = s;
			translation = new HashMap<String, String>(150);
			InputStream is = null;
			try {
				is = context.getAssets().open(
						String.format(ALT_CHARACTER_SHEET_TRANSLATION, s));
			} catch (Exception e) {
				// Returning here skips the strings asset. The script text also keeps whatever the
				// previous locale loaded, or stays empty.
				CLog.e("WTr error", "Asset character_sheet.js introuvable ? lang=" + s, e);
				return;
			}

			// The whole script is held in memory as one string for the substring searches in
			// setTranslationFromJavascriptString.
			javascriptTranslation = NetworkUtils.readInputStream(is);

			try {
				is = context.getAssets()
						.open(String.format(ALT_STRINGS_TRANSLATION, s));
			} catch (Exception e) {
				// The script text is already loaded at this point, so lookups still work through
				// the script fallback even without the strings asset.
				CLog.e("WTr error", "Asset strings.xml introuvable ? lang=" + s, e);
				return;
			}

			// The handler writes straight into the static map. A parse failure is only logged, and
			// entries stored before the failure remain.
			TranslationSaxHandler handler = new TranslationSaxHandler();
			try {
				// Parse the strings.xml
				if (!Wow.parseSaxDocument(is, handler))
					CLog.e("WTr error", s);
			} catch (Exception e) {
				CLog.e("WTr error", s, e);
			}
		}
	}

	/**
	 * Returns the raw character-sheet text, or an empty string before any successful load.
	 */
	public static String getJavascriptTranslationPage() {
		return javascriptTranslation;
	}

	/**
	 * Collects the text of each str element and stores it under that element's id. The ids in
	 * knownIds are remapped to the matching key in labels.
	 */
	static class TranslationSaxHandler extends HandlerBase {
		StringBuffer currentContent = new StringBuffer();
		// CLE DE LA TRAD DU SITE que l'on voudrait traduire localement :
		String[] labels = { BASE_STATS_HEALTH_DISPLAY,
				BASE_STATS_RAGE_DISPLAY, BASE_STATS_ENERGY_DISPLAY,
				BASE_STATS_MANA_DISPLAY, BASE_STATS_RUNIC_POWER_DISPLAY, };
		// LE NOM DE LA VARIABLE DU SITE :
		String[] knownIds = { "character.health", "character.rage",
				"character.energy", "character.mana", "character.runicpower" };
		/**
		 * Built by index from the two parallel arrays above, so labels and knownIds must keep the
		 * same order and length.
		 */
		HashMap<String, String> idToLabel = new HashMap<String, String>();
		String lastId;

		TranslationSaxHandler() {
			for (int i = 0; i < labels.length; i++) 
				idToLabel.put(knownIds[i], labels[i]);
		}

		public void startElement(String name, AttributeList atts)
				throws SAXException {
			// The buffer is reset only for a str element that carries an id. lastId is still
			// overwritten, to null if the id is absent.
			if (name.equals("str")) {
				String id = atts.getValue("id");
				if (id != null) {
					currentContent.setLength(0);
				}
				lastId = id;
			}
		}
		public void endElement(String name) throws SAXException {
			// This runs for every closing tag, but only a closing str writes whatever the buffer
			// holds at that point under lastId.
			if (!name.equals("str"))
				return;
			// A remapped id is stored under its WTr constant rather than under the id found in the
			// XML.
			String label = idToLabel.get(lastId);
			if (label == null)
				translation.put(lastId, currentContent.toString());
			else
				translation.put(label, currentContent.toString());
		}
		/**
		 * The parser may deliver one element's text in several chunks, so chunks are appended.
		 * Text outside str elements also accumulates here until the next str with an id clears the
		 * buffer.
		 */
		public void characters(char ch[], int start, int length)
				throws SAXException {
			currentContent.append(ch, start, length);
		}
	}

	/**
	 * Mining, skinning and herbalism map to their sourceType keys. Every other value is prefixed,
	 * so "alchemy" looks up "armory.item-search.alchemy".
	 */
	public static String getProfession(Context ctxt, String item) {
		String key = item;
		if (item.equals("mining")) {
			key = "armory.searchColumn.sourceType.creatureMine";
		} else
		if (item.equals("skinning")) {
			key = "armory.searchColumn.sourceType.creatureSkin";
		} else if (item.equals("herbalism")) {
			key = "armory.searchColumn.sourceType.creatureHerb";
		} else
			key = "armory.item-search." + item;
		return getTranslationOf(ctxt, key);
	}

	/**
	 * Zero gives the no-results text and one gives the single-result label followed by the term.
	 * Any other count, including negatives, gives the count, the plural label and the term. For
	 * example, 3 and "Thrall" give "3 <label> <Thrall>", where the angle brackets are literal
	 * output.
	 */
	public static String resultsFor(Context ctx, int nbjoueur, String truc) {
		String toShow;
		if(nbjoueur == 0)
			toShow = getTranslationOf(ctx, LABEL_NOFOUND);
		else if(nbjoueur == 1)
			toShow  = String.format("%s <%s>", getTranslationOf(ctx, LABEL_ONE_RESULT), truc);
		else
			toShow = String.format("%s %s <%s>", nbjoueur, getTranslationOf(ctx, LABEL_RESULTS), truc);
		return toShow;
	}

}
