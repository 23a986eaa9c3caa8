package com.syratec.wow.metier;

/**
 * Un boss d'un donjon (PNJ de la base de données du jeu).
 */
public class Boss {

	private String name;
	private int id;
	private int type;
	private int classification;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** Identifiant du PNJ */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setClassification(int classification) {
		this.classification = classification;
	}
}
