/*
 * Reads a character's advanced profile page line by line and fills a CharacterProfile. parse moves
 * only forward through the stream. It uses readTo to jump to each section marker in a fixed order,
 * then hands the reader to a section parser that reads the next HTML node and writes into the
 * shared perso field. A section whose marker comes earlier than expected cannot be reached,
 * because the reader never rewinds. An optional raid section comes next, and after it a script
 * block that adds slot names. A failure in that script block is only logged, and the profile is
 * returned anyway.
 */
package com.syratec.wow.leech;

import com.syratec.JsonReader;
import com.syratec.common.HTMLEntities;
import com.syratec.common.StringUtils;
import com.syratec.common.leech.ICache;
import com.syratec.common.leech.LeechService;
import com.syratec.common.parse.HtmlParser;
import com.syratec.common.parse.IElement;
import com.syratec.wow.metier.CharacterProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recueillir l'objet CharacterProfile depuis la page avancée du profil.
 */
public class CharacterProfileDirect extends AbstractCharacterProfileLeecher {

	/**
	 * Every section parser writes into this profile. When a constructor leaves it null, parse
	 * creates one. It stays set afterwards, so a second parse on the same instance fills the same
	 * object.
	 */
	CharacterProfile perso = null;
	/**
	 * Only the three-argument constructor sets this; when it is null, script block errors leave no
	 * trace.
	 */
	private Logger log;

	public CharacterProfileDirect(ICache cache, CharacterProfile perso, String fullUrl) {
		super(cache, fullUrl);
		this.perso = perso;
	}
	
	public CharacterProfileDirect(ICache cache, String fullUrl){
		super(cache, fullUrl);
	}
	
	public CharacterProfileDirect(ICache cache, String fullUrl, Logger log){
		super(cache, fullUrl);
		this.log  = log;
	}

	@Override
	protected String getBaseUrl() {
		// No separator is added, so fullUrl must already end where "advanced" can follow, for
		// example with "/".
		return getFullUrl()+"advanced";
	}

	@Override
	protected CharacterProfile parse(InputStream is) throws ParseException, IOException, NetworkException {
		String line;

		if (perso == null)
			perso = new CharacterProfile();

		BufferedReader lines = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);

		// Charge les infos de base : region, imageUrl, baseUrl, altImageUrl,
		// sex, raceNumber
		line = readTo(lines, "-wrapper { background-");
		// This is the only marker whose absence stops parsing: parse throws ParseException before
		// anything is written to perso. The results of later readTo calls are not checked.
		if (line == null)
			throw new ParseException(null);
		parseBaseInfos(line);

		// ==========================
		// Charge la faction du PJ : profile-wrapper-advanced alliance/horde/
		line = readTo(lines, "profile-wrapper-advanced");
		parseFaction(line);

		// Each readTo consumes every line up to and including the marker, so the parser that
		// follows starts on the line after it. The sections must therefore appear on the page in
		// this order.
		readTo(lines, "profile-info-anchor");
		parseRaceClassName(lines);
		readTo(lines, "summary-top\"");
		parseILevel(lines);

		// Inventaire
		readTo(lines, "summary-top-inventory");
		parseItemInventory(lines);

		// Talents
		readTo(lines, "summary-talents\"");
		parseTalents(lines);

		// Santé pour avoir le type de ressource
		readTo(lines, "summary-health-resource");
		parseHealth(lines);

		// Stats
		readTo(lines, "summary-stats-profs-bgs");
		parseStats(lines);

		// Professions
		readTo(lines, "summary-professions");
		parseProfession(lines);

		// On regarde si une section Raid existe pour ce perso.
		// On garde les lignes lues pour les retrouver dans ce qui suit.
		// Il est important d'appeler la fonction
		// parseRaidProgression juste après la ligne trouvée.
		StringBuilder rest = new StringBuilder();
		String raidLine = null;
		// The loop stops just after the first line containing summary-raid" or at the end of the
		// stream. In the first case the reader is placed where parseRaidProgression expects it,
		// and rest is dropped. In the second case rest replaces the exhausted reader, so the
		// script search below rescans those same lines.
		while (raidLine == null && (line = lines.readLine()) != null) {
			rest.append(line).append('\n');
			if (line.contains("summary-raid\""))
				raidLine = line;
		}
		// Raid information
		if (raidLine != null)
			parseRaidProgression(lines);
		else
			lines = new BufferedReader(new StringReader(rest.toString()));

		// Ajout d'informations à partir d'un bloc javascript
		String json = null;
		try {
			// The slot names are read only after the second line containing "text/javascript" and
			// the next line containing "CDATA". If any of the three is missing, perso is returned
			// without them.
			if (
				(readTo(lines, "text/javascript") != null)
				&&
				(readTo(lines, "text/javascript") != null)
				&& 
				(readTo(lines, "CDATA") != null)) {
				// The block runs from "var MsgSummary = " to the next ";". A numeric key such as
				// 12: "x" becomes Slot12: "x". The pattern <br ?..?> takes "<br", an optional
				// space, and one or two characters before ">", so both <br/> and <br /> become
				// <br>.
				json = StringUtils.getBlock(lines, "var MsgSummary = ", ";").toString();
				
				// On préfixe par "Slot" chaque clé numérique, qui n'est pas au format JSon
				json = json.replaceAll("(\\d+): \"", "Slot$1: \"");
				
				// On remplace les <br/> par <br>
				json = json.replaceAll("<br ?..?>", "<br>");
				
				// If inventory or slots is absent, getJSONObject throws, and the catch below ends
				// the block.
				JSONObject jinventaire =  new JSONObject(json).getJSONObject("inventory");
				JSONObject jslots = jinventaire.getJSONObject("slots");
				Iterator<String> e = jslots.keys();
				while (e.hasNext()) {
					String key = e.next();
					// "empty" est le seul champ qui n'est pas un slot.
					if (key.equals("empty")) continue;
					
					// On enleve le Slot qu'on a mis plus haut
					String ikey = key.replace("Slot", "");
					// The key Slot12 gives ikey "12", so slot 12 gets the string stored under that
					// key. A key that is not numeric after stripping throws and is handled like
					// any other error below.
					perso.setItemSlotName(Integer.parseInt(ikey), jslots.getString(key));
				}
			}
		}
		catch (Exception e) {
			// On loggue l'erreur mais on passe.
			if (log != null && json != null) {
				try {
					String sline = e.getMessage().replaceAll(".*\\[character ", "").replaceAll(" line.*", "");
					int iline = Integer.parseInt(sline);
					// This logs 80 characters centred on that position, then 8 characters around
					// it. If the message has another form, or the position lies within 40
					// characters of either end, the exception goes to the warning below instead.
					log.info(String.format("JSON? : (autour de %s) %s", iline, json.subSequence(iline-40, iline+40)));
					log.info(String.format("JSON : %s", json.subSequence(iline-4, iline+4)));

				} catch (Exception re) {
					log.warning(String.format("Zut %s Stacktrace:%s", re.getMessage(), Arrays.toString(re.getStackTrace())));
				}
			}
			// This logs the message with the file and line of the top stack frame. The exception
			// is then dropped, so whatever was filled so far is returned.
			if (log != null)
				log.severe(String.format("%s (%s:%s)", e.getMessage(), e.getStackTrace()[0].getFileName(), e.getStackTrace()[0].getLineNumber()));

		}
		// =========================
		return perso;
	}

	/**
	 * Reads the node after the health marker. The li with class health gives the health name and
	 * value, and the li at index 1 gives the power name and value. The power type is the number
	 * after "resource-" in that li's class: for example, resource-3 gives 3. A non-numeric value
	 * throws NumberFormatException out of parse.
	 */
	private void parseHealth(BufferedReader lines) throws IOException, NetworkException, ParseException {
		String s;
		IElement ul = HtmlParser.readNode(lines);
		IElement healthLi = ul.get("li", "class", "health");
		s = healthLi.get("span", "class", "name").getText().trim();
		perso.setHealthName(s);
		s = healthLi.get("span", "class", "value").getText().trim();
		perso.setHealthValue(Integer.parseInt(s));

		IElement manaLi = ul.get("li", 1);
		s = manaLi.get("span", "class", "name").getText().trim();
		perso.setPowerName(s);
		s = manaLi.get("span", "class", "value").getText().trim();
		perso.setPowerValue(Integer.parseInt(s));
		String t = manaLi.attribute("class");
		t = StringUtils.after(t, "resource-");
		perso.setPowerType(Integer.parseInt(t));
	}

	/**
	 * Takes the address inside url("...") on the marker line, converts it through Proxy, and
	 * splits it into domain, region and path. The image URL is the path before "?", and the
	 * alternative image path is the part after "?alt=". From that part, the sex number is read
	 * between "-" and ".", and the race number is read after "/race/".
	 */
	private void parseBaseInfos(String line) {
		String temp;
		String url = StringUtils.between(line, "url(\"", "\"");
		url = Proxy.convertFromContentUrl(url);
		String domain = Proxy.getDomain(url);
		String fullPath = Proxy.getPath(url);

		String region = Proxy.getRegion(domain);
		String alt = StringUtils.after(fullPath, "?alt=");

		perso.setRegion(region);

		perso.setImageUrl(StringUtils.before(fullPath, "?"));
		perso.setBaseUrl(domain);
		perso.setAltImageUrl(alt);

		perso.setSex(Integer.parseInt(StringUtils.between(alt, "-", ".")));

		// Sans race dans l'url, on prend un raceNumber de 2 par défaut
		temp = StringUtils.between(alt, "/race/", "-");
		if (temp != null)
			perso.setRaceNumber(Integer.parseInt(temp));
		else
			perso.setRaceNumber(2);
	}

	/**
	 * Each child div of the inventory node is one slot, and slots whose anchor has class empty are
	 * skipped. For each other slot, an item is filled from the anchor's href and data-item, the
	 * details div, the icon name between "/56/" and ".jpg", and the slot div's data-type. The slot
	 * div's data-id gives the position, and the number after "item-quality-" in its class gives
	 * the quality. The item is then stored in perso under that data-id position.
	 */
	private void parseItemInventory(BufferedReader lines) throws IOException, NetworkException, ParseException {
		CharacterProfile.ItemOnProfile item;

		IElement div = HtmlParser.readNode(lines);
		IElement[] nodeList = div.getNodeList("div");
		for (IElement divItem : nodeList) {
			IElement divContents = divItem.get("div").get("div");

			IElement aItem = divContents.get("a");
			String cl = aItem.attribute("class");

			if (!cl.equals("empty")) {
				String itemUrl = aItem.attribute("href");
				String dataItem = aItem.attribute("data-item");

				item = new CharacterProfile.ItemOnProfile();

				IElement divDetails = divContents.get("div", "class", "details");
				String name = divDetails.get("span", "class", "name-shadow").getText();
				name = HTMLEntities.unhtmlentities(name);
				item.setName(name);
				item.setUrl(itemUrl);
				item.setDataItem(dataItem);

				String iconUrl = aItem.get("img").attribute("src");
				String iconName = StringUtils.between(iconUrl, "/56/", ".jpg");
				item.setIconName(iconName);

				item.setSlot(Integer.parseInt(divItem.attribute("data-type")));
				int position = Integer.parseInt(divItem.attribute("data-id"));
				item.setPosition(position);

				String divClass = divItem.attribute("class");
				int quality = Integer.parseInt(StringUtils.after(divClass, "item-quality-"));
				item.setQuality(quality);

				// Un avertissement d'audit juste après le nom marque l'item
				// comme mauvais.
				item.setAudit(divDetails.get("span", 1).get("a", "class", "audit-warning") != null);

				int ilevel = Integer.parseInt(divDetails.get("span", "class", "level").getText());
				item.setiLevel(ilevel);

				// Effets supplémentaires sur l'item :
				IElement spanEnchant = divDetails.get("span", "class", "enchant-shadow");
				if (spanEnchant != null)
					item.setEnhancements(spanEnchant.getText().trim());

				// Ajout de l'item dans le perso
				perso.put(position, item);
			}

		}
	}

	/**
	 * The advanced block is optional and only feeds the main characteristics, skipping spirit. The
	 * simple block is required. Its base column both names the base category and is parsed as one.
	 * Each div in its other block becomes a further category.
	 */
	private void parseStats(BufferedReader lines) throws IOException {
		IElement divSummaryStats = HtmlParser.readNode(lines);
		IElement advanced = divSummaryStats.get("div", "class", "summary-stats-advanced");
		// Caracteristiques de base
		if (advanced != null) {
			IElement div = advanced.get("div", "class", "summary-stats-advanced-base");
			IElement node = div.get("div", "class", "summary-stats-column");
			IElement ul = node.get("ul");
			for (IElement li : ul.getNodeList("li")) {
				String caracId = li.attribute("data-id");
				String caracName = li.get("span").getText();
				String value = li.get("span", 1).getText();
				if (caracId.equals("spirit"))
					continue;
				// If putMainCarac fails, only that entry is lost; the loop goes on with the next
				// li.
				try {
					perso.putMainCarac(caracId, caracName, value);
				} catch (Exception e) {
				}
			}
		}

		IElement simple = divSummaryStats.get("div", "class", "summary-stats-simple");
		IElement divBaseCar = simple.get("div", "class", "summary-stats-simple-base");
		IElement divBase = divBaseCar.get("div", "class", "summary-stats-column");
		String cat = divBase.get("h4").getText();
		perso.setBaseCaracteristicsName(cat);
		parseCaracteristiquesCategory(cat, divBase.get("ul"));

		// Autres caracteristiques
		IElement other = simple.get("div", "class", "summary-stats-simple-other");
		for (IElement divOthers : other.getNodeList("div")) {
			String cato = divOthers.get("h4").getText();
			parseCaracteristiquesCategory(cato, divOthers.get("ul"));
		}
	}

	/**
	 * Adds one characteristic per li under category cat. The id comes from data-id, the name from
	 * the span with class name, and the value from the text of the span at index 1.
	 */
	private void parseCaracteristiquesCategory(String cat, IElement ul) {
		for (IElement li : ul.getNodeList("li")) {
			String id = li.attribute("data-id");
			String name = li.get("span", "class", "name").getText();
			IElement spanValue = li.get("span", 1);
			StringUtils.after(spanValue.attribute("class"), "value color-q");
			String value = spanValue.getText();
			perso.addCaracteristique(cat, id, name, value);
		}
	}

	/**
	 * Each li holds one profession. Three spans inside the span of the li's div at index 1 give,
	 * in order, the icon image, the category name and the skill value. Any exception ends the loop
	 * silently and keeps the professions already added.
	 */
	private void parseProfession(BufferedReader lines) throws IOException {
		IElement element = HtmlParser.readNode(lines);

		try {
			IElement[] nodeList = element.getNodeList("li");
			for (IElement li : nodeList) {
				IElement divProfession = li.get("div").get("div", 1).get("span");
				IElement[] spans = divProfession.getNodeList("span");
				IElement physIcon = spans[0].get("span");
				String iconUrl = physIcon.get("img").attribute("src");
				String metierCateogry = spans[1].getText();
				int competence = Integer.parseInt(spans[2].getText());
				perso.putMetier(metierCateogry, competence, iconUrl);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Starts on the line after the raid marker and fills, in place, the RaidProgression held by
	 * perso. The next node gives the heading label, then come the normal and heroic labels. After
	 * that comes a table whose first tbody has one row per difficulty. The raid list itself comes
	 * from the JSON array that follows "new Summary.RaidProgression(".
	 */
	private void parseRaidProgression(BufferedReader lines) throws IOException {
		CharacterProfile.RaidProgression rp = perso.getRaidProgression();

		IElement h3 = HtmlParser.readNode(lines); // RAID PROGRESSION - 1 RAIDS
													// - 7/12 (58%)
		rp.setProgressionLabel(h3.getText().trim());

		readTo(lines, "summary-raid-wrapper\"");

		// div class = left-labels
		IElement left = HtmlParser.readNode(lines);
		rp.setNormalLabel(left.get("div", "class", "normal").getText());
		rp.setHeroicLabel(left.get("div", "class", "heroic").getText());

		// On récupère la table des données raid
		IElement table = HtmlParser.readNode(lines).get("table", 0);

		IElement trNormal = table.get("tbody", 0).get("tr", "class", "normal");
		IElement trHeroic = table.get("tbody", 0).get("tr", "class", "heroic");

		// Contenu en JSON après
		try {
			JSONArray progression = JsonReader.getJsonArray(lines, "new Summary.RaidProgression(", ");");
			// The raid descriptions are the object at index 1 of that array, keyed by raid id.
			// Each key also selects the td whose data-raid matches it in both rows.
			JSONObject raidList = progression.getJSONObject(1);
			Iterator<String> i = raidList.keys();
			while (i.hasNext()) {
				CharacterProfile.Raid raid = new CharacterProfile.Raid();
				String raidId = i.next(); 
				raid.setId(raidId);
				
				// on met les informations de ce raid
				JSONObject raidDesc = raidList.getJSONObject(raidId);
				
				raid.setName(raidDesc.getString("name"));
				raid.setPlayerLevel(raidDesc.getInt("playerLevel"));
				raid.setPlayerNum(raidDesc.getInt("nPlayers"));
				raid.setLocation(raidDesc.getString("location"));
				raid.setExpansion(raidDesc.getInt("expansion"));
				rp.addRaid(raid);
				
				// Voir si le raid fait partie des raids accomplis :
				// Normal
				String normalStatus = trNormal.get("td", "data-raid", raidId).attribute("class");
				// If a status class contains neither marker, that result is left unset.
				// In-progress is tested first, so it wins when both appear.
				if (normalStatus.contains("status-in-progress"))
					rp.setNormal(raidId, CharacterProfile.RaidProgression.RESULT_IN_PROGRESS);
				else if (normalStatus.contains("status-completed"))
					rp.setNormal(raidId, CharacterProfile.RaidProgression.RESULT_COMPLETE);

				// Heroic
				String heroicStatus;
				IElement tdHeroic = trHeroic.get("td", "data-raid", raidId);
				if (tdHeroic != null) {
					heroicStatus = tdHeroic.attribute("class");
					if (heroicStatus.contains("status-in-progress"))
						rp.setHeroic(raidId, CharacterProfile.RaidProgression.RESULT_IN_PROGRESS);
					else if (heroicStatus.contains("status-completed"))
						rp.setHeroic(raidId, CharacterProfile.RaidProgression.RESULT_COMPLETE);
				}
			}
		} catch (JSONException e) {
			// A JSON error only prints the stack trace. Raids added before it stay in the
			// progression, and parse carries on.
			e.printStackTrace();
		}
	}

	/**
	 * A Talent is made for each li whose anchor span contains a roles span; other entries are
	 * ignored. The icon keeps only the path of its address, and primary is set when a checkmark
	 * span is present.
	 */
	private void parseTalents(BufferedReader lines) throws IOException {
		IElement[] nodeList; 
		IElement ul = HtmlParser.readNode(lines);
		nodeList = ul.getNodeList("li");

		for (IElement li : nodeList) {
			IElement a = li.get("a");
			IElement spanTalent = a.get("span");
			if (spanTalent != null) {
				IElement spanRoles = spanTalent.get("span", "class", "roles");
				if (spanRoles != null) {
					CharacterProfile.Talent talent = new CharacterProfile.Talent();
					talent.setDetailUrl(a.attribute("href"));
					String fullIconUrl = spanTalent.get("span", "class", "icon").get("img").attribute("src");
					String iconUrl = Proxy.getPath(fullIconUrl);
					talent.setIconUrl(iconUrl);
					IElement spanBuild = spanTalent.get("span", "class", "name-build");
					talent.setName(spanBuild.get("span", "class", "name").getText());
					talent.setBuild(spanBuild.get("span", "class", "build").getText());
					talent.setPrimary(spanTalent.get("span", "class", "checkmark") != null);
					talent.setRoleFrom(spanRoles.get("span").attribute("class"));
					perso.addTalent(talent);
				}
			}
		}
	}

	// Lit rapidement jusqu'à la ligne qui contient la sentence donnée.
	private String readTo(BufferedReader lines, String criteria) throws IOException {
		// Returns the first line containing criteria, after consuming it and every line before it.
		// Once the stream has ended it returns null, and so does every later call on the same
		// reader.
		String line;
		while ((line = lines.readLine()) != null) {
			if (line.contains(criteria))
				return line;
		}
		return null;
	}

	// Récupérer la faction
	private void parseFaction(String line) {
		// If the page class reads "profile-wrapper-advanced profile-wrapper-horde extra", the text
		// after the start marker is "horde extra", and cutting at the space leaves horde.
		String faction = StringUtils.between(line, "advanced profile-wrapper-", "\"");
		if (faction.contains(" "))
			faction = StringUtils.before(faction, " ");
		perso.setFaction(faction);
	}

	// Récupérer le nom du joueur et autres infos connexes
	private void parseRaceClassName(BufferedReader lines) throws IOException {
		// Name, title, guild and realm are unescaped from HTML entities, and the guild block is
		// optional. Class number, class, spec, race, level, realm and battlegroup all come from
		// the div at index 2. The class number is the number after "color-c" in its class, so
		// color-c8 gives 8.
		IElement div = HtmlParser.readNode(lines);
		IElement divName = div.get("div", "class", "name");
		IElement aName = divName.get("a");
		String name = aName.getText();
		name = HTMLEntities.unhtmlentities(name);
		perso.setName(name);
		perso.setUrl(aName.attribute("href"));

		IElement divTitleGuild = div.get("div", "class", "title-guild");
		IElement divTitle = divTitleGuild.get("div", "class", "title");
		perso.setTitle(HTMLEntities.unhtmlentities(divTitle.getText().trim()));

		IElement divGuild = divTitleGuild.get("div", "class", "guild");
		if (divGuild != null) {
			IElement aGuild = divGuild.get("a");
			perso.setGuildName(HTMLEntities.unhtmlentities(aGuild.getText()));
			perso.setGuildUrl(aGuild.attribute("href"));
		}

		IElement divClass = div.get("div", 2);
		String classClass = divClass.attribute("class");
		perso.setClassNumber(Integer.parseInt(StringUtils.after(classClass, "color-c")));

		IElement aClass = divClass.get("a", "class", "class");
		perso.setClassName(aClass.getText());
		perso.setClassId(StringUtils.after(aClass.attribute("href"), "/class/"));

		IElement divSpec = divClass.get("a", "class", "spec tip");
		if (divSpec != null)
			perso.setSpec(divSpec.getText());

		IElement aRace = divClass.get("a", "class", "race");
		perso.setRaceName(aRace.getText());
		perso.setRaceId(StringUtils.after(aRace.attribute("href"), "/race/"));

		IElement spanLevel = divClass.get("span", "class", "level");
		perso.setLevel(Integer.parseInt(spanLevel.getText()));

		IElement divRealm = divClass.get("span", "class", "realm tip");

		String realmName = divRealm.getText().trim();
		realmName = HTMLEntities.unhtmlentities(realmName);
		perso.setRealm(realmName);

		perso.setBattlegroup(divRealm.attribute("data-battlegroup"));

		IElement divAchievement = div.get("div", "class", "achievements");
		perso.setAchievements(Integer.parseInt(divAchievement.getText()));
	}

	// Récupérer l'iLevel et sa notation.
	private void parseILevel(BufferedReader lines) throws IOException {
		// The equipped span gives the average item level. The label is the text of the rest div up
		// to the first "(", trimmed.
		IElement div = HtmlParser.readNode(lines);
		IElement divAvg = div.get("div", "class", "summary-averageilvl");
		IElement element = divAvg.get("div", "class", "rest");
		IElement spanEquipped = element.get("span", "class", "equipped");
		perso.setItemMeanScore(Integer.parseInt(spanEquipped.getText()));

		String label = StringUtils.before(element.getText(), "(").trim();
		perso.setItemScoreLabel(label);
	}
}
