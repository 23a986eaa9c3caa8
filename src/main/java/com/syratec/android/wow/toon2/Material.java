package com.syratec.android.wow.toon2;

import android.graphics.Bitmap;

import com.syratec.android.wow.toon2.loaders.TextureLoader;

/**
 * Texture d'un modèle, téléchargée par un TextureLoader.
 */
public class Material {
	public String mFilename;
	/** Image reçue, null tant qu'elle n'est pas arrivée ou si le téléchargement a échoué. */
	Bitmap mBitmap;

	public Material(String filename) {
		mFilename = filename;
	}

	/**
	 * @param type 2 pour la peau de base, 1 sinon ; rendu tel quel à RequestComplete.
	 */
	public void loadTexture(int type, Model model) {
		new TextureLoader(model.mContext, type, model, this, mFilename).start();
	}

	public void RequestComplete(Model model, int id, Bitmap texture, String file) {
		mBitmap = texture;
	}

	public void RequestFailed(Model model, int id) {
		mBitmap = null;
	}
}
