/*
 * Holds a guild's header data, its tabard and its member roster as plain fields with getters and
 * setters. The nested Tabard and Membre classes are Serializable too, so a whole Guild, roster
 * included, can be serialized in one piece. The tabard exists from construction and is filled in
 * place, while the roster stays null until a list is handed to setMemberList.
 */
package com.syratec.wow.metier;

import java.io.Serializable;
import java.util.List;

/**
 * Une guilde : en-tête, tabard et liste des membres.
 */
public class Guild implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized guilds readable across compatible field changes;
	 * changing it makes older serialized data unreadable.
	 */
	private static final long serialVersionUID = -3816522090731L;

	private String url;
	private String name;
	private String realmName;
	/** "alliance" ou "horde" */
	private String faction;
	private int level;
	private String levelText;
	private String memberText;
	private int achievements;
	/** Site de la région, avec le "/" final */
	private String baseUrl;
	private String region;
	/**
	 * Created with the guild and never replaced, since there is no setter: callers fill it through
	 * getTabard().
	 */
	private Tabard tabard = new Tabard();
	/**
	 * Null until setMemberList runs, so getMemberList can return null on a fresh guild.
	 */
	private Membre[] memberList;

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

	public String getRealmName() {
		return realmName;
	}

	public void setRealmName(String realmName) {
		this.realmName = realmName;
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

	public String getLevelText() {
		return levelText;
	}

	public void setLevelText(String levelText) {
		this.levelText = levelText;
	}

	public String getMemberText() {
		return memberText;
	}

	public void setMemberText(String memberText) {
		this.memberText = memberText;
	}

	public int getAchievements() {
		return achievements;
	}

	public void setAchievements(int achievements) {
		this.achievements = achievements;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public Tabard getTabard() {
		return tabard;
	}

	/**
	 * Returns the array itself, so writing to its elements changes this guild's roster.
	 */
	public Membre[] getMemberList() {
		return memberList;
	}

	/**
	 * Copies the list into a new array: later additions or removals on the list are not seen here,
	 * and a null list throws NullPointerException.
	 */
	public void setMemberList(List<Membre> memberList) {
		this.memberList = memberList.toArray(new Membre[memberList.size()]);
	}

	/**
	 * Fond, bordure et emblème du tabard : numéro du motif et de sa couleur.
	 */
	public static class Tabard implements Serializable {

		private static final long serialVersionUID = -3816522090732L;

		/**
		 * All six values stay 0 until set; no range is checked here.
		 */
		private int bg;
		private int bgColor;
		private int border;
		private int borderColor;
		private int emblem;
		private int emblemColor;

		public int getBg() {
			return bg;
		}

		public void setBg(int bg) {
			this.bg = bg;
		}

		public int getBgColor() {
			return bgColor;
		}

		public void setBgColor(int bgColor) {
			this.bgColor = bgColor;
		}

		public int getBorder() {
			return border;
		}

		public void setBorder(int border) {
			this.border = border;
		}

		public int getBorderColor() {
			return borderColor;
		}

		public void setBorderColor(int borderColor) {
			this.borderColor = borderColor;
		}

		public int getEmblem() {
			return emblem;
		}

		public void setEmblem(int emblem) {
			this.emblem = emblem;
		}

		public int getEmblemColor() {
			return emblemColor;
		}

		public void setEmblemColor(int emblemColor) {
			this.emblemColor = emblemColor;
		}
	}

	/**
	 * Un membre du roster de la guilde.
	 */
	public static class Membre implements Serializable {

		private static final long serialVersionUID = -3816522090733L;

		/**
		 * Each member holds its own region, realm, faction and base URL, set independently of the
		 * guild's fields of the same name.
		 */
		private String region;
		private String realm;
		private String faction;
		private String baseUrl;
		private String name;
		private String url;
		/**
		 * Race, class and guild rank each keep both a number and a display name, set separately,
		 * so nothing keeps the two in step.
		 */
		private int raceNumber;
		private String raceName;
		private int classNumber;
		private String className;
		private int guildRank;
		private String guildRankName;
		private int level;
		private int achievements;

		public void setRegion(String region) {
			this.region = region;
		}

		public void setRealm(String realm) {
			this.realm = realm;
		}

		public void setFaction(String faction) {
			this.faction = faction;
		}

		public String getBaseUrl() {
			return baseUrl;
		}

		public void setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setRaceNumber(int raceNumber) {
			this.raceNumber = raceNumber;
		}

		public String getRaceName() {
			return raceName;
		}

		public void setRaceName(String raceName) {
			this.raceName = raceName;
		}

		public int getClassNumber() {
			return classNumber;
		}

		public void setClassNumber(int classNumber) {
			this.classNumber = classNumber;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		public int getGuildRank() {
			return guildRank;
		}

		public void setGuildRank(int guildRank) {
			this.guildRank = guildRank;
		}

		public String getGuildRankName() {
			return guildRankName;
		}

		public void setGuildRankName(String guildRankName) {
			this.guildRankName = guildRankName;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int level) {
			this.level = level;
		}

		public int getAchievements() {
			return achievements;
		}

		public void setAchievements(int achievements) {
			this.achievements = achievements;
		}
	}
}
