package com.syratec.android.wow.toon2;

/**
 * Groupe de triangles d'un modèle, montré selon son geoset (voir Model.isShown).
 */
public class Mesh {
	int geoset;
	/** Premier indice et nombre d'indices dans le tampon d'indices du modèle. */
	int start;
	int count;
	/** Matériau si positif, sinon moins le type de texture spéciale. */
	int texture;
	/** Animation de texture, -1 pour aucune. */
	int texAnim = -1;
}
