/*
 * Holds one scraped character profile as a serializable bean: identity and URL fields, talents in
 * two slots, main and categorized characteristics, equipped items keyed by position, professions
 * and raid progression, each in nested serializable classes. Several getters derive their values
 * instead of returning a field. Realm and name segments are cut from the profile URL, portrait
 * URLs and the category order are computed on first use and cached in transient fields, and item
 * ids are swapped for transmogrified pieces. Items, characteristics and talents must be added
 * before the getters that read them.
 */
package com.syratec.wow.metier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharacterProfile implements Serializable {

	private static final long serialVersionUID = -250067954687955L;

	private String url;
	private String faction;
	private String region;
	private String baseUrl;
	private String name;
	private String realm;
	private String raceName;
	private String raceId;
	private int raceNumber;
	private String spec;
	private String className;
	private String classId;
	private int classNumber;
	private int sex;
	private String battlegroup;
	private String imageUrl;
	/**
	 * Both portrait URLs are computed on first call and kept here; being transient, a deserialized
	 * profile computes them again.
	 */
	private transient String portraitUrl;
	private transient String altPortraitUrl;
	private String altImageUrl;
	private String guildName;
	private String guildUrl;
	private transient Object portrait;
	private int level;
	private String title;
	private int achievements;
	private int itemMeanScore;
	private String scoreLabel;
	private int powerValue;
	private String powerName;
	private int powerType;
	private String healthName;
	private int healthValue;
	private String baseCaracteristiqueName;
	/**
	 * Cached category order built once by getCaracteristiquesCategories; categories added after
	 * that first call are not included.
	 */
	private transient List<String> caracteristiquesCategories;	
	/**
	 * Next free index in baseCarac for putMainCarac. Being transient, it restarts at 0 after
	 * deserialization.
	 */
	private transient int baseCaracFilled = 0;
	
	
	

	public String getRegion() {
		return region;
	}

	
	private RaidProgression raidProgression = new RaidProgression();

	public RaidProgression getRaidProgression() {
		return raidProgression;
	}

	/**
	 * Only two-character codes pass, and makeStaticUrl compares against "cn". A null argument
	 * throws NullPointerException from length().
	 */
	public void setRegion(String region) {
		this.region = region;
		if (region.length() != 2) {
			throw new RuntimeException("Invalid region '" + region + "'");
		}
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}
	
	// 2 talents = principal + secondaire, si secondaire == null, alors il n'a
	// pas de deuxieme spé
	private Talent[] talents = new Talent[2];

	/**
	 * The first call fills slot 0 and every later call overwrites slot 1. For example, adding A,
	 * B, C leaves [A, C], so call clearTalents before loading talents again.
	 */
	public void addTalent(Talent talent) {
		if (talents[0] == null) {
			talents[0] = talent;
		} else {
			talents[1] = talent;
		}
	}

	public void clearTalents() {
		talents[0] = null;
		talents[1] = null;
	}

	public Talent getTalent(int index) {
		return talents[index];
	}

	/**
	 * Returns slot 0 only when it is flagged primary; otherwise returns slot 1 whatever its flag.
	 * With only a non-primary talent in slot 0, the result is null.
	 */
	public Talent getPrimaryTalent() {
		return (talents[0] != null && talents[0].isPrimary()) ? talents[0]
				: talents[1];
	}

	/**
	 * If slot 0 is primary, returns slot 1. Otherwise, if slot 1 is primary, returns slot 0.
	 * Otherwise returns slot 1, so with two non-primary talents both getters return slot 1.
	 */
	public Talent getSecondaryTalent() {
		return (talents[0] != null && talents[0].isPrimary()) ? talents[1]
				: (talents[1] != null && talents[1].isPrimary() ? talents[0]
						: talents[1]);
	}

	public String getFaction() {
		return faction;
	}

	public void setFaction(String faction) {
		this.faction = faction;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public Object getPortrait() {
		return portrait;
	}

	public void setPortrait(Object portrait) {
		this.portrait = portrait;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRaceName() {
		return raceName;
	}

	public void setRaceName(String raceName) {
		this.raceName = raceName;
	}
	/** Renvoie la race id (forsaken devient scourge) */
	public String getRaceId() {
		// Throws NullPointerException if setRaceId was never called.
		return raceId.equals("forsaken") ? "scourge" : raceId;
	}

	public void setRaceId(String raceId) {
		this.raceId = raceId;
	}

	public int getRaceNumber() {
		return raceNumber;
	}

	public void setRaceNumber(int raceNumber) {
		this.raceNumber = raceNumber;
	}

	public String getRealm() {
		return realm;
	}

	/** Renvoie le realm tel qu'il apparait dans l'URL du profil */
	public String getRealmUrl() {
		// Drops everything through "/character/", then everything from the next slash on. For
		// example, "…/character/realm-x/Name/" gives "realm-x". Throws NullPointerException while
		// url is null.
		return getUrl().replaceAll(".*/character/","").replaceAll("/.*", "");
	}

	public String getNameUrl() {
		// Removes one trailing slash, then everything through the last remaining slash. For
		// example, "…/character/realm-x/Name/" gives "Name".
		return getUrl().replaceAll("/$", "").replaceAll(".*/","");
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public int getItemMeanScore() {
		return itemMeanScore;
	}

	public void setItemMeanScore(int itemMeanScore) {
		this.itemMeanScore = itemMeanScore;
	}
	
	public void setItemScoreLabel(String scoreLabel) {
		this.scoreLabel = scoreLabel;
	}
	
	/* Label pour le score des objets */
	public String getItemScoreLabel() {
		return scoreLabel;
	}

	public String getBattlegroup() {
		return battlegroup;
	}

	public void setBattlegroup(String battlegroup) {
		this.battlegroup = battlegroup;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getClassNumber() {
		return classNumber;
	}

	public void setClassNumber(int classNumber) {
		this.classNumber = classNumber;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getGenderCode() {
		// Any sex value other than 0, not only 1, yields "female".
		return getSex() == 0 ? "male" : "female";
	}
	
	/** code race + sexe, ex. "dwarffemale" */
	public String getRaceGender() {
		// Only the first hyphen of the race id is removed. For example, an id "x-y" with sex 0
		// gives "xymale".
		return getRaceId().replaceFirst("-", "") + getGenderCode();
	}
	
	public void setBaseCaracteristicsName(String base) {
		baseCaracteristiqueName = base;
	}
	

	public String getBaseCaracteristicsName() {
		return baseCaracteristiqueName;
	}
	
	/**
	 * Immutable id, label and value triple, used both for the three main characteristics and for
	 * the per-category lists.
	 */
	public static class Caracteristique implements Serializable {

		private static final long serialVersionUID = -16506479008372640L;

		private String id;
		private String name;
		private String value;

		public Caracteristique(String id, String name, String value) {
			this.id = id;
			this.name = name;
			this.value = value;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

	}

	/**
	 * dataItem holds the raw item attribute string; getItemIdsAsString reads a ";t=" number from
	 * it in place of the item id.
	 */
	public static class ItemOnProfile extends Item implements Serializable {

		private static final long serialVersionUID = -6506479008372515030L;

		private int position;
		private boolean audit;
		private String enhancements;
		private String dataItem;
		
		public String getDataItem() {			
			return dataItem;
		}

		public boolean isAudit() {
			return audit;
		}

		public void setAudit(boolean audit) {
			this.audit = audit;
		}

		public String getEnhancements() {
			return enhancements;
		}

		public void setEnhancements(String enchancements) {
			this.enhancements = enchancements;
		}

		public void setDataItem(String dataItem) {
			this.dataItem = dataItem;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}

	/** Caracteristiques principales */
	private Caracteristique[] baseCarac = new Caracteristique[3];

	/** Caractéristiques détaillées, par catégorie */
	private Map<String, List<Caracteristique>> caracteristiques = 
		new HashMap<String, List<Caracteristique>>();

	/**
	 * Creates the category's list on first use. A repeated id is appended again, not replaced, and
	 * order within a category is insertion order.
	 */
	public void addCaracteristique(String categorie, String id, String name,
			String value) {
		List<Caracteristique> cat = caracteristiques.get(categorie);
		if (cat == null) {
			cat = new ArrayList<Caracteristique>();
			caracteristiques.put(categorie, cat);
		}
		Caracteristique c = new Caracteristique(id, name, value);
		cat.add(c);
	}

	/**
	 * Returns null for a category that was never added.
	 */
	public List<Caracteristique> getCaracteristiques(Object categorie) {
		return caracteristiques.get(categorie);
	}

	private Set<String> getCaracteristiquesKeys() {
		return caracteristiques.keySet();
	}

    /**
     * The base category goes first even when it has no entry in the map. The rest follow HashMap
     * key order, which is not insertion order. The list is built on first call and then reused.
     */
    public List<String> getCaracteristiquesCategories() {
    	if (caracteristiquesCategories == null) {
	    	Set<String> caracteristiquesKeys = getCaracteristiquesKeys();
	    	caracteristiquesCategories = new ArrayList<String>(caracteristiquesKeys.size());
	    	String baseCaracteristicsName = getBaseCaracteristicsName();
	    	// Met en premier la catégorie de caractéristiques principales (Force / Agi / Int...)
	    	caracteristiquesCategories.add(baseCaracteristicsName);
	    	for (String cat : caracteristiquesKeys) {
	    		if (!cat.equals(baseCaracteristicsName))
	    			caracteristiquesCategories.add(cat);
	    	}
    	}
    	return caracteristiquesCategories;
    }

	public String getImageUrl() {
		return imageUrl;
	}

	public String getPortraitUrl() {
		// Requires imageUrl to be set, else NullPointerException. Both replacements run in turn,
		// so the "-profilemain" suffix and the "profilemain/race" path segment each become avatar
		// forms.
		if (portraitUrl == null) {
			portraitUrl = imageUrl;
			portraitUrl = portraitUrl.replace("-profilemain", "-avatar");
			portraitUrl = portraitUrl.replace("profilemain/race", "avatar");
		}
		return portraitUrl;
	}

	public String getAltPortraitUrl() {
		if (altPortraitUrl == null) {
			// Built from the race number and sex; race 3 with sex 1 gives
			// "/wow/static/images/2d/avatar/3-1.jpg".
			altPortraitUrl = String.format(
					"/wow/static/images/2d/avatar/%s-%s.jpg", getRaceNumber(), getSex());
		}
		return altPortraitUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAltImageUrl() {
		return altImageUrl;
	}

	public void setAltImageUrl(String altImageUrl) {
		this.altImageUrl = altImageUrl;
	}

	public String getGuildName() {
		return guildName;
	}

	public void setGuildName(String guildName) {
		this.guildName = guildName;
	}

	public String getGuildUrl() {
		return guildUrl;
	}

	public void setGuildUrl(String guildUrl) {
		this.guildUrl = guildUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAchievements() {
		return achievements;
	}

	public void setAchievements(int achievements) {
		this.achievements = achievements;
	}

	public String getHealthName() {
		return healthName;
	}

	public void setHealthName(String healthName) {
		this.healthName = healthName;
	}

	public int getHealthValue() {
		return healthValue;
	}

	public void setHealthValue(int healthValue) {
		this.healthValue = healthValue;
	}

	public String getPowerName() {
		return powerName;
	}

	public void setPowerName(String powerName) {
		this.powerName = powerName;
	}

	public int getPowerValue() {
		return powerValue;
	}

	public void setPowerValue(int powerValue) {
		this.powerValue = powerValue;
	}

	public int getPowerType() {
		return powerType;
	}

	public void setPowerType(int powerType) {
		this.powerType = powerType;
	}

	/** Liste des objets du personnages */
	private Map<Integer, ItemOnProfile> items;

	/**
	 * Creates the map on first put. Putting again at the same position replaces the earlier item.
	 */
	public void put(int position, ItemOnProfile item) {
		if (items == null)
			items = new HashMap<Integer, ItemOnProfile>(20);
		items.put(position, item);

	}

	public int getItemNumber() {
		// Returns 0 rather than failing when no item has been put.
		return items == null ? 0 : items.size();
	}

	public ItemOnProfile getItem(int position) {
		return items == null ? null : items.get(position);
	}

	public Collection<ItemOnProfile> getItems() {
		// Unlike getItemNumber and getItem, this needs at least one put first, since items stays
		// null until then. The returned view follows later puts.
		return items.values();
	}

	public void putMainCarac(String caracId, String caracName, String value) {
		// Fills baseCarac in call order. Since the array has three slots, a fourth call throws
		// ArrayIndexOutOfBoundsException.
		baseCarac[baseCaracFilled] = new Caracteristique(caracId, caracName, value);
		baseCaracFilled++;
	}

	public Caracteristique getMainCarac(int index) {
		return baseCarac[index];
	}

	/**
	 * Ressort une chaine listant les equipements du personnage
	 * Format : slot,id objet,slot,id objet...
	 * exemple :
	 * 1,71388,2,71078,...
	 */
	public String getItemIdsAsString() {
		Collection<ItemOnProfile> itemList = getItems();
		// The group captures the digits right after the last ";t=" in dataItem, because the
		// leading ".*" is greedy.
		Pattern transmogPat = Pattern.compile(".*;t=(\\d+).*");
		StringBuffer sb = null;
		// Pairs come out in HashMap value order, not sorted by slot. No items gives "", and a null
		// dataItem throws NullPointerException.
		for (ItemOnProfile item : itemList) {
			if (sb == null)
				sb = new StringBuffer(); else sb.append(",");
			int slot = item.getSlot();
			int itemId = item.getId();
			String alt = item.getDataItem();
			if (alt.contains(";t=")) {
				// transmogrification : item d'apparence !
				Matcher m = transmogPat.matcher(alt);
				if (m.matches()) {
					// For example, dataItem "i=100;t=200" on slot 1 appends "1,200" instead of
					// "1,100".
					itemId = Integer.parseInt(m.group(1));
				}
			}
			sb.append(slot).append(",").append(itemId);
		}
		return sb == null ? "" : sb.toString();		
	}
	
	/**
	 * Permet de changer le nom du slot d'un objet
	 * @param slot l'id du slot
	 * @param slotName nom du slot de l'objet
	 */
	public void setItemSlotName(int slot, String slotName) {
		// Renames every item whose slot matches, not only the first. It has the same precondition
		// as getItems.
		Collection<ItemOnProfile> itemList = getItems();

		for (ItemOnProfile itemProfil : itemList) {
            if (itemProfil.getSlot() == slot) {
                itemProfil.setSlotName(slotName);
            }
        }
	}
	/** Metiers du personnage */
	private List<Metier> metiers = new ArrayList<Metier>();

	/** Ajoute un métier au personnage */
	public void putMetier(String metier, int value, String icon) {
		// The Metier constructor always sets principal to true, so every profession added here
		// counts as principal.
		metiers.add(new Metier(metier, value, icon));
	}	

	/** 0 indexé  */
	public Metier getMetierPrincipal(int i) {
		// An index at or beyond the list size gives null; a negative index throws
		// IndexOutOfBoundsException from get.
		Metier m = metiers.size() <= i ? null : metiers.get(i);
		if (m != null && !m.isPrincipal()) {
			m = null; // n'est pas un métier principal
		}
		return m;
	}

	public static class Talent implements Serializable {

		private static final long serialVersionUID = -372640L;

		public static final int ROLE_DPS = 0;
		public static final int ROLE_TANK = 1;
		public static final int ROLE_HEAL = 2;

		/** Indique si c'est la spécialisation principale */
		private boolean primary;
		private String name;
		/** Uri de l'image */
		private String iconUrl;
		/** Objet Image, initialisé au besoin */
		private transient Object icon;
		/** Role tank/heal/dps */
		private int role;
		/** Description des points dans l'arbre de talent */
		private String build;
		/** uri de la page de detail des talents */
		private String detailUrl;

		public String getBuild() {
			return build;
		}

		public void setBuild(String build) {
			this.build = build;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String icon) {
			this.iconUrl = icon;
		}

		public boolean isPrimary() {
			return primary;
		}

		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		public int getRole() {
			return role;
		}

		public void setRoleFrom(String roleAttr) {
			// Matches on the attribute's ending only, so "role-healer" gives ROLE_HEAL. Any other
			// ending throws RuntimeException and leaves the role unchanged.
			if (roleAttr.endsWith("healer"))
				role = ROLE_HEAL;
			else if (roleAttr.endsWith("tank"))
				role = ROLE_TANK;
			else if (roleAttr.endsWith("dps"))
				role = ROLE_DPS;
			else
				throw new RuntimeException("Attribut incorrect : " + roleAttr);
		}

		public void setIcon(Object icon) {
			this.icon = icon;
		}

		public Object getIcon() {
			return icon;
		}

	}

	public static class Metier implements Serializable {

		private static final long serialVersionUID = -2468579008372640L;

		private String name;
		private int value;
		private String iconUrl;
		private boolean principal;

		public Metier(String name, int value, String icon) {
			this.principal = true;
			this.name = name;
			this.value = value;
			this.iconUrl = icon;
		}

		public boolean isPrincipal() {
			return principal;
		}

		public String getName() {
			return name;
		}

		public int getValue() {
			return value;
		}

		public String getIconUrl() {
			return iconUrl;
		}

	}

	public static class RaidProgression implements Serializable {

		/**
		 * Stored per raid id in normalResults and heroicResults; only RESULT_COMPLETE is counted
		 * by the done counts.
		 */
		public static final int RESULT_IN_PROGRESS = 1;
		public static final int RESULT_COMPLETE = 2;
		
		private static final long serialVersionUID = 13726L;

		private String normalLabel;
		private String heroicLabel;
		private String progressionLabel;
		private List<Raid> raids = new ArrayList<Raid>();
		private Map<String, Integer> normalResults = new HashMap<String, Integer>();
		private Map<String, Integer> heroicResults = new HashMap<String, Integer>();

		public String getNormalLabel() {
			return normalLabel;
		}

		public void setNormalLabel(String normalLabel) {
			this.normalLabel = normalLabel;
		}

		public String getHeroicLabel() {
			return heroicLabel;
		}

		public void setHeroicLabel(String heroicLabel) {
			this.heroicLabel = heroicLabel;
		}

		public String getProgressionLabel() {
			return progressionLabel;
		}

		public void setProgressionLabel(String progressionLabel) {
			this.progressionLabel = progressionLabel;
		}

		public boolean addRaid(Raid raid) {
			return raids.add(raid);
		}

		public List<Raid> getRaids() {
			return raids;
		}

		public Integer getHeroic(String raidId) {
			Integer result = heroicResults.get(raidId);
			// A raid with no recorded result gives 0, which matches neither result constant.
			return result == null ? 0 : result;
		}

		public void setHeroic(String raidId, Integer value) {
			heroicResults.put(raidId, value);
		}

		public Integer getNormal(String raidId) {
			Integer result = normalResults.get(raidId);
			return result == null ? 0 : result;
		}

		public void setNormal(String raidId, Integer value) {
			normalResults.put(raidId, value);
		}

		public int getNormalDoneCount() {
			int count = 0;
			// Counts raids whose value equals RESULT_COMPLETE; a null value stored through
			// setNormal would throw NullPointerException on intValue.
			for (Integer value: normalResults.values()) {
				if (value.intValue() == RESULT_COMPLETE)
					count++;
			}
			return count;
		}

		public int getHeroicDoneCount() {
			int count = 0;
			for (Integer value: heroicResults.values()) {
				if (value.intValue() == RESULT_COMPLETE)
					count++;
			}
			return count;
		}
	}

	public static class Raid implements Serializable {

		private static final long serialVersionUID = 126L;

		private String id;
		private String abbreviation;
		private String name;
		private String location;
		private String[] boss;
		private int playerNum;
		private int playerLevel;
		private int expansion;

		public int getExpansion() {
			return expansion;
		}

		public void setExpansion(int expansion) {
			this.expansion = expansion;
		}

		public int getPlayerLevel() {
			return playerLevel;
		}

		public void setPlayerLevel(int playerLevel) {
			this.playerLevel = playerLevel;
		}

		public int getPlayerNum() {
			return playerNum;
		}

		public void setPlayerNum(int playerNum) {
			this.playerNum = playerNum;
		}

		public String[] getBoss() {
			return boss;
		}

		public void setBoss(String[] boss) {
			this.boss = boss;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getAbbreviation() {
			return abbreviation;
		}

		public void setAbbreviation(String abbreviation) {
			this.abbreviation = abbreviation;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		public void setLocation(String zone) {
			this.location = zone;
		}
		public String getLocation() {
			return location;
		}

	}

	/** Concatene l'url du profil et de la dest demandée (pages de talents...) */
	public String makeUrl(String dest) {
		// Plain concatenation, so dest must bring its own leading slash. A null baseUrl throws
		// NullPointerException in the StringBuffer constructor.
		StringBuffer url = new StringBuffer(baseUrl).append(dest);
		return url.toString();
	}

	/** Concatene l'url du site et de la dest demandée (images...) : pour la chine, ce n'est pas le même site !  */
	public String makeStaticUrl(String dest) {
		// For region "cn", the first "wow-assets/static/images" segment becomes "wow" and a fixed
		// host is prefixed in place of baseUrl. All other regions go through makeUrl.
		if (region.equals("cn")) {
			String originalDest = dest;
			dest = originalDest.replace("wow-assets/static/images","wow");
			String path = new StringBuffer("http://content.battlenet.com.cn").append(dest).toString();
			return path;
		}
		return makeUrl(dest);
	}

	@Override
	public String toString() {
		
		return String.format("CharacterProfile [baseUrl=%s, name=%s, realm=%s]", 
				baseUrl, name, realm);
	}

}
