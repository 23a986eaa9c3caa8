/*
 * Carries a character's appearance choices (skin colour, face type, features, hair colour and hair
 * style) plus a nomodel value, as a bean with one getter and setter per field. Unlike Guild it is
 * not Serializable.
 */
package com.syratec.wow.metier;

/**
 * Apparence d'un personnage lue sur la base de données du jeu (pour le rendu 3D).
 */
public class WowHeadProfile {

	/**
	 * Every field defaults to 0 until set, and no setter checks its range.
	 */
	private int skinColor;
	private int faceType;
	private int features;
	private int hairColor;
	private int hairStyle;
	private int nomodel;

	public int getSkinColor() {
		return skinColor;
	}

	public void setSkinColor(int skinColor) {
		this.skinColor = skinColor;
	}

	public int getFaceType() {
		return faceType;
	}

	public void setFaceType(int faceType) {
		this.faceType = faceType;
	}

	public int getFeatures() {
		return features;
	}

	public void setFeatures(int features) {
		this.features = features;
	}

	public int getHairColor() {
		return hairColor;
	}

	public void setHairColor(int hairColor) {
		this.hairColor = hairColor;
	}

	public int getHairStyle() {
		return hairStyle;
	}

	public void setHairStyle(int hairStyle) {
		this.hairStyle = hairStyle;
	}

	public int getNomodel() {
		return nomodel;
	}

	public void setNomodel(int nomodel) {
		this.nomodel = nomodel;
	}
}
