package com.syratec.android.wow.toon2;

import android.content.Context;

import com.syratec.android.wow.toon2.loaders.IFileRequester;
import com.syratec.android.wow.toon2.render.ICamera;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Point3f;

/**
 * Modèle 3D : reçoit ses fichiers des FileLoader, s'anime et se dessine.
 */
public class Model implements IFileRequester {
	Context mContext;
	ICamera mCamera;
	boolean mMain;

	public boolean mLoaded;
	public boolean mFreeze;

	public boolean boundsSet;
	public Point3f mBoundsMin = new Point3f();
	public Point3f mBoundsMax = new Point3f();

	Animation mCurrentAnim;
	Bone[] mBones;
	// TODO : tableau des meshes du modèle
	public Object[] mMeshes = new Object[0];

	/** Debug des geosets : -1 affiche tout. */
	public int geosetDebugIndex = -1;
	public int geosetDebugRange = 1;

	int mRace;
	int mGender;

	int mHairStyle;
	int mHairColor;
	int mFaceType;
	int mSkinColor;
	int mFeatures;
	int mNomodel;

	public static void initFastStructs() {
	}

	public void setMain(boolean main) {
		mMain = main;
	}

	public void setCamera(ICamera camera) {
		mCamera = camera;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean hasAnimation() {
		return mCurrentAnim != null;
	}

	/**
	 * @param slotItemPairs "slot,itemId,slot,itemId,..."
	 */
	public void addStuff(String slotItemPairs) {
		// TODO : chargement des objets équipés
	}

	public void setAppearance(int hairStyle, int hairColor, int faceType, int skinColor, int features, int nomodel) {
		mHairStyle = hairStyle;
		mHairColor = hairColor;
		mFaceType = faceType;
		mSkinColor = skinColor;
		mFeatures = features;
		mNomodel = nomodel;
	}

	/**
	 * @param name nom de l'animation, null pour l'animation de repos
	 */
	public void setAnimation(String name) {
		// TODO : choix de l'animation
	}

	public void translateModelView(GL10 gl) {
	}

	public void render(GL10 gl, int time) {
		// TODO : dessin des meshes
	}

	public void reloadModels(int race, int gender) {
	}

	public int getRace() {
		return mRace;
	}

	public int getGender() {
		return mGender;
	}

	@Override
	public void requestComplete(int requestID, InputStream stream, String file) {
		// TODO : lecture des fichiers reçus
	}

	@Override
	public void requestFailed(int requestID) {
	}
}
