package com.syratec.wow.metier;

import java.io.Serializable;
import java.util.regex.Matcher;

/**
 * Une nouvelle du flux d'un personnage ou d'une guilde.
 * Type : 0 objet looté, 1 boss tué, 2 haut fait, 3 critère, 4 achat.
 */
public class NewsInfo implements Serializable {

	private static final long serialVersionUID = -4471302518867L;

	private short type;
	private String date;
	/** Modèle : __N__ = objet (ou membre), __S__ = étape */
	private String description;
	private String objectName;
	private String stepName;
	private String iconName;
	private int itemId;
	private int itemQuality;
	private String itemData;
	private String achievementDescription;
	private String achievementLink;
	private String ownerName;
	private String ownerShortUrl;

	/**
	 * Identifiant calculé sur le contenu de la nouvelle : la même nouvelle relue plus tard
	 * donne le même identifiant.
	 */
	public String getUniqueId() {
		return new StringBuilder().append(type).append('|').append(date).append('|').append(ownerShortUrl)
				.append('|').append(description).append('|').append(objectName).append('|').append(stepName)
				.append('|').append(itemId).append('|').append(achievementLink).toString();
	}

	public short getType() {
		return type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public int getItemQuality() {
		return itemQuality;
	}

	public void setItemQuality(int itemQuality) {
		this.itemQuality = itemQuality;
	}

	public void setItemData(String itemData) {
		this.itemData = itemData;
	}

	public void setAchievementDescription(String achievementDescription) {
		this.achievementDescription = achievementDescription;
	}

	public void setAchievementLink(String achievementLink) {
		this.achievementLink = achievementLink;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerShortUrl() {
		return ownerShortUrl;
	}

	public void setOwnerShortUrl(String ownerShortUrl) {
		this.ownerShortUrl = ownerShortUrl;
	}

	/** Texte lisible de la nouvelle : le modèle rempli (dans une guilde, le premier __N__ est le membre) */
	@Override
	public String toString() {
		String text = String.valueOf(description);
		if (ownerName != null) {
			text = text.replaceFirst("__N__", Matcher.quoteReplacement(ownerName));
		}
		return text.replace("__N__", String.valueOf(objectName)).replace("__S__", String.valueOf(stepName)).trim();
	}
}
