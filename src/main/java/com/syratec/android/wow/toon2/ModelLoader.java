package com.syratec.android.wow.toon2;

import java.io.DataInput;
import java.io.IOException;

/**
 * Choisit et télécharge les fichiers d'un modèle.
 */
public class ModelLoader {

	/**
	 * @param type 1 objet, 2 casque, 4 épaulières, 8 créature, 16 personnage (id = race et sexe),
	 *            32 PNJ humanoïde
	 */
	public static void loadModel(Model model, int type, String id) throws Exception {
		// TODO : correspondance (type, id) -> fichiers, puis FileLoader
	}

	public static String readString(DataInput buf) throws IOException {
		return buf.readUTF();
	}
}
