package com.syratec.android.wow.toon2;

import android.graphics.Bitmap;

import com.syratec.android.wow.toon2.loaders.TextureLoader;
import com.syratec.android.wow.toon2.render.ModelTextureRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture d'un modèle, téléchargée par un TextureLoader et envoyée à GL au premier dessin.
 */
public class Material {
	public String mFilename;
	/** Image reçue, null tant qu'elle n'est pas arrivée ou si le téléchargement a échoué. */
	Bitmap mBitmap;
	/** Région de la peau où l'image est peinte (Model.REGIONS), -1 pour une texture à part. */
	int mRegion = -1;
	private int mTextureId;

	public Material(String filename) {
		mFilename = filename;
	}

	/**
	 * @param type 2 pour la peau de base, 1 sinon ; rendu tel quel à RequestComplete.
	 */
	public void loadTexture(int type, Model model) {
		new TextureLoader(model.mContext, type, model, this, mFilename).start();
	}

	/**
	 * La peau de base et les images peintes dessus font recomposer la peau du modèle.
	 */
	public void RequestComplete(Model model, int id, Bitmap texture, String file) {
		mBitmap = texture;
		mTextureId = 0;
		if (id == 2 || mRegion >= 0) {
			model.mSkinChanged = true;
		}
	}

	public void RequestFailed(Model model, int id) {
		mBitmap = null;
	}

	/**
	 * Identifiant GL de la texture, envoyée au premier appel ; 0 tant que l'image manque.
	 */
	int bind(GL10 gl) {
		if (mTextureId == 0 && mBitmap != null) {
			mTextureId = ModelTextureRenderer.getTexture(gl, mBitmap);
		}
		return mTextureId;
	}

	/** Contexte GL perdu : la texture sera renvoyée. */
	void forget() {
		mTextureId = 0;
	}
}
