package com.syratec.android.wow.toon2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.syratec.android.common.opengl.GLTexture;
import com.syratec.android.wow.toon2.loaders.FileLoader;
import com.syratec.android.wow.toon2.loaders.IFileRequester;
import com.syratec.android.wow.toon2.render.ICamera;
import com.syratec.android.wow.toon2.render.ModelTextureRenderer;
import com.syratec.android.wow.toon2.render.ToonRenderer;

import java.io.DataInput;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;
import javax.vecmath.Matrix4FP;
import javax.vecmath.Point3FP;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4i;

/**
 * Modèle 3D : reçoit ses fichiers des FileLoader (format dans ModelLoader), s'habille, s'anime et
 * se dessine. Les fichiers arrivent sur les threads des FileLoader, dans n'importe quel ordre ; le
 * dessin se fait sur le thread GL.
 * <p>
 * Meshes montrés : le geoset 0 toujours, les autres quand leur variante (geoset % 100) est celle
 * de leur groupe (geoset / 100) : coiffure + 1 pour le groupe 0, pilosité + 1 pour le groupe 1, 1
 * pour les autres sauf si une armure en choisit une autre.
 */
public class Model implements IFileRequester {
	/**
	 * Régions de la peau en fractions de l'image (x, y, largeur, hauteur) : 0 bras, 1 avant-bras, 2
	 * mains, 3 visage, 4 haut du torse, 5 bas du torse, 6 cuisses, 7 jambes, 8 pieds.
	 */
	static final float[][] REGIONS = { { 0f, 0f, .5f, .25f }, { 0f, .25f, .5f, .25f }, { 0f, .5f, .5f, .125f },
			{ 0f, .625f, .5f, .375f }, { .5f, 0f, .5f, .25f }, { .5f, .25f, .5f, .125f }, { .5f, .375f, .5f, .25f },
			{ .5f, .625f, .5f, .25f }, { .5f, .875f, .5f, .125f } };
	static final int REGION_FACE = 3;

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
	public Mesh[] mMeshes = new Mesh[0];

	/** Debug des geosets : -1 affiche tout. */
	public int geosetDebugIndex = -1;
	public int geosetDebugRange = 1;

	int mRace;
	int mGender;

	private int mHairStyle;
	private int mHairColor;
	private int mFaceType;
	private int mSkinColor;
	private int mFeatures;
	/** Bit (1 << emplacement) : objet non montré. */
	private int mNomodel;
	private boolean mAppearanceSet;

	private int[] mRest;
	private VertexWeight[] mWeights;
	private VertexTexCoord[] mTexCoords;
	private ShortBuffer mIndices;
	private Material[] mMaterials;
	private SpecialTexture[] mSpecials;
	private SlotBone[] mSlotBones;
	private String[][] mSkinColors;
	private String[][] mFacialHairs;
	private String[][] mHairStyles;
	private TexAnimation[] mTexAnims;
	/** Compteurs de l'en-tête pour lire le fichier d'animations. */
	int[] mAnimCounts;
	private Animation[] mIdleAnims = new Animation[0];
	private Animation[] mActiveAnims = new Animation[0];

	private final int[] mGeosets = new int[100];
	private Material mSkin;
	private Material mHair;
	/** Images peintes sur la peau : visage, pilosité, textures cuites, armures. */
	private final ArrayList<Material> mLayers = new ArrayList<Material>();
	volatile boolean mSkinChanged;
	private int mSkinTexture;
	/** Objets accrochés aux points d'attache. */
	private final ArrayList<Model> mItems = new ArrayList<Model>();
	private int mSlot;

	private int[] mSkinned;
	private IntBuffer mVertexBuffer;
	private GL10 mGl;
	private int mAnimStart = -1;
	private int mLastTime;
	private Matrix4FP mTexMatrix = new Matrix4FP();
	private Point3FP mTexPoint = new Point3FP();
	private Quat4i mTexQuat = new Quat4i();

	public Model() {
		Arrays.fill(mGeosets, 1);
	}

	/**
	 * Rien à précalculer : chaque modèle a ses propres tampons.
	 */
	public static void initFastStructs() {
	}

	public void setMain(boolean main) {
		mMain = main;
	}

	public void setCamera(ICamera camera) {
		mCamera = camera;
		fitCamera();
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean hasAnimation() {
		return mActiveAnims.length > 0;
	}

	/**
	 * Casques, épaulières et armes sont des modèles accrochés au point d'attache de leur
	 * emplacement ; les autres pièces d'armure changent geosets et peau. Les autres emplacements
	 * ne se voient pas.
	 * 
	 * @param slotItemPairs "slot,itemId,slot,itemId,..."
	 */
	public void addStuff(String slotItemPairs) {
		String[] s = slotItemPairs.split(",");
		for (int i = 0; i + 1 < s.length; i += 2) {
			int slot = Integer.parseInt(s[i].trim());
			String id = s[i + 1].trim();
			switch (slot) {
			case 1:
			case 3:
			case 13:
			case 14:
			case 15:
			case 17:
			case 21:
			case 22:
			case 23:
			case 25:
			case 26:
				Model item = new Model();
				item.mSlot = slot;
				item.setContext(mContext);
				synchronized (mItems) {
					mItems.add(item);
				}
				ModelLoader.loadModel(item, slot == 1 ? 2 : slot == 3 ? 4 : 1, id);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 16:
			case 19:
			case 20:
				ModelLoader.loadArmor(this, slot, id);
				break;
			}
		}
	}

	public void setAppearance(int hairStyle, int hairColor, int faceType, int skinColor, int features, int nomodel) {
		synchronized (this) {
			mHairStyle = hairStyle;
			mHairColor = hairColor;
			mFaceType = faceType;
			mSkinColor = skinColor;
			mFeatures = features;
			mNomodel = nomodel;
			mAppearanceSet = true;
		}
		applyAppearance();
	}

	/**
	 * Peau, visage, pilosité et coiffure, une fois le modèle et l'apparence arrivés. Une valeur
	 * que le modèle n'a pas prend la première.
	 */
	private void applyAppearance() {
		String[] skin;
		String[] facial;
		String[] hair;
		synchronized (this) {
			if (!mLoaded || !mAppearanceSet) {
				return;
			}
			// setData et setAppearance l'appellent tous deux : l'apparence n'est appliquée qu'une fois
			mAppearanceSet = false;
			mGeosets[0] = mHairStyle + 1;
			mGeosets[1] = mFeatures + 1;
			skin = pick(mSkinColors, mSkinColor);
			facial = pick(mFacialHairs, mFeatures);
			hair = pick(mHairStyles, mHairStyle);
		}
		if (skin != null) {
			Material base = new Material(skin[0]);
			mSkin = base;
			base.loadTexture(2, this);
			if (skin.length > 1) {
				addLayer(skin[1 + (1 + mFaceType < skin.length ? mFaceType : 0)], REGION_FACE);
			}
		}
		if (facial != null && facial.length > 0) {
			addLayer(pick(facial, mHairColor), REGION_FACE);
		}
		if (hair != null && hair.length > 0) {
			Material m = new Material(pick(hair, mHairColor));
			mHair = m;
			m.loadTexture(1, this);
		}
	}

	private static <T> T pick(T[] a, int i) {
		if (a == null || a.length == 0) {
			return null;
		}
		return a[i >= 0 && i < a.length ? i : 0];
	}

	synchronized void setGeoset(int group, int variant) {
		mGeosets[group] = variant;
	}

	void addLayer(String file, int region) {
		if (file.length() > 0) {
			Material layer = new Material(file);
			layer.mRegion = region;
			synchronized (mLayers) {
				mLayers.add(layer);
			}
			layer.loadTexture(1, this);
		}
	}

	/**
	 * Publie un modèle lu par ModelLoader, puis demande ses textures.
	 */
	void setData(int race, int gender, VertexList positions, VertexWeight[] weights, VertexTexCoord[] texCoords,
			ShortBuffer indices, Material[] materials, Mesh[] meshes, SpecialTexture[] specials, Material[] baked, Bone[] bones,
			SlotBone[] slotBones, String[][] skinColors, String[][] facialHairs, String[][] hairStyles, TexAnimation[] texAnims) {
		int n = positions.getLength();
		synchronized (this) {
			mRace = race;
			mGender = gender;
			mRest = new int[n * 3];
			positions.saveTo(mRest);
			mSkinned = new int[n * 3];
			mVertexBuffer = ByteBuffer.allocateDirect(n * 3 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
			mWeights = weights;
			mTexCoords = texCoords;
			mIndices = indices;
			mMaterials = materials;
			mMeshes = meshes;
			mSpecials = specials;
			mBones = bones;
			mSlotBones = slotBones;
			mSkinColors = skinColors;
			mFacialHairs = facialHairs;
			mHairStyles = hairStyles;
			mTexAnims = texAnims;
			mBoundsMin.set(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
			mBoundsMax.set(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
			for (int i = 0; i < n; i++) {
				positions.extendBounds(i, mBoundsMin, mBoundsMax);
			}
			boundsSet = n > 0;
			mLoaded = true;
		}
		fitCamera();
		for (Material m : materials) {
			if (m.mFilename.length() > 0) {
				m.loadTexture(1, this);
			}
		}
		for (SpecialTexture s : specials) {
			if (s.mType == SpecialTexture.TYPE_BASE_SKIN && s.getMaterial() != null) {
				mSkin = s.getMaterial();
			}
			s.loadInto(this);
		}
		for (Material m : baked) {
			addLayer(m.mFilename, m.mRegion);
		}
		applyAppearance();
	}

	synchronized void setAnimations(Animation[] idle, Animation[] active) {
		mIdleAnims = idle;
		mActiveAnims = active;
		setAnimation(null);
	}

	/**
	 * Le modèle principal règle la distance de la caméra sur sa hauteur (3.2 pour 2 unités).
	 */
	private void fitCamera() {
		if (mMain && mCamera != null && boundsSet) {
			mCamera.setDistance(1.6f * Math.max(1f, mBoundsMax.z - mBoundsMin.z));
		}
	}

	/**
	 * @param name nom de l'animation, null (ou un nom inconnu) pour l'animation de repos
	 */
	public synchronized void setAnimation(String name) {
		Animation anim = mIdleAnims.length > 0 ? mIdleAnims[0] : null;
		for (Animation a : mActiveAnims) {
			if (a.name.equals(name)) {
				anim = a;
			}
		}
		mCurrentAnim = anim;
		mAnimStart = -1;
	}

	/**
	 * Centre le modèle principal sur l'axe vertical et le pose sur le sol.
	 */
	public void translateModelView(GL10 gl) {
		if (mMain && boundsSet) {
			gl.glTranslatef(-(mBoundsMin.x + mBoundsMax.x) / 2, -(mBoundsMin.y + mBoundsMax.y) / 2, -mBoundsMin.z);
		}
	}

	/**
	 * Anime les os, déforme les sommets, dessine les meshes montrés puis les objets accrochés.
	 * 
	 * @param time temps global en millisecondes
	 */
	public synchronized void render(GL10 gl, int time) {
		if (!mLoaded) {
			return;
		}
		if (gl != mGl) {
			// nouveau contexte GL : les textures sont à renvoyer
			mGl = gl;
			forgetTextures();
		}
		animate(time);
		skin(mRest, mWeights, mBones, mSkinned);
		if (mSkinChanged) {
			paintSkin(gl);
		}

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		mVertexBuffer.position(0);
		mVertexBuffer.put(mSkinned).position(0);
		gl.glVertexPointer(3, GL10.GL_FIXED, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, VertexTexCoord.getTextureBuffer(mTexCoords));
		for (int i = 0; i < mMeshes.length; i++) {
			Mesh mesh = mMeshes[i];
			if (!isShown(mesh, i)) {
				continue;
			}
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureOf(gl, mesh));
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, ToonRenderer.TEXTURE_FILTER);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, ToonRenderer.TEXTURE_FILTER);
			if (mesh.texAnim >= 0 && mesh.texAnim < mTexAnims.length) {
				animateTexture(gl, mTexAnims[mesh.texAnim], time);
			}
			mIndices.position(mesh.start);
			gl.glDrawElements(GL10.GL_TRIANGLES, mesh.count, GL10.GL_UNSIGNED_SHORT, mIndices);
			ToonRenderer.polygon_count += mesh.count / 3;
			if (mesh.texAnim >= 0) {
				gl.glMatrixMode(GL10.GL_TEXTURE);
				gl.glLoadIdentity();
				gl.glMatrixMode(GL10.GL_MODELVIEW);
			}
		}
		mIndices.position(0);

		synchronized (mItems) {
			for (Model item : mItems) {
				SlotBone slot = slotBone(item.mSlot);
				if (slot == null || (mNomodel & (1 << item.mSlot)) != 0) {
					continue;
				}
				gl.glPushMatrix();
				if (slot.bone >= 0 && slot.bone < mBones.length && mBones[slot.bone].matrix != null) {
					gl.glMultMatrixx(mBones[slot.bone].matrix.rawData, 0);
				}
				gl.glTranslatex(slot.posX, slot.posY, slot.posZ);
				item.render(gl, time);
				gl.glPopMatrix();
			}
		}
	}

	private SlotBone slotBone(int slot) {
		for (SlotBone s : mSlotBones) {
			if (s.slot == slot) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Matrices des os au temps de l'animation courante ; une animation sans boucle finie rend la
	 * main au repos. Figé, le temps de l'animation n'avance plus.
	 */
	private void animate(int time) {
		if (mAnimStart < 0) {
			mAnimStart = time;
		} else if (mFreeze) {
			mAnimStart += time - mLastTime;
		}
		mLastTime = time;
		int t = 0;
		if (mCurrentAnim != null) {
			t = mCurrentAnim.getTime(time - mAnimStart);
			if (t < 0) {
				setAnimation(null);
				mAnimStart = time;
				t = 0;
			}
		}
		for (Bone b : mBones) {
			b.calc = false;
		}
		for (int i = 0; i < mBones.length; i++) {
			mBones[i].calcMatrix(t, i);
		}
	}

	/**
	 * Position animée de chaque sommet : somme de sa position de repos transformée par chacun de
	 * ses os, pondérée par son poids (16.16). Sans os ni poids, la position de repos.
	 */
	static void skin(int[] rest, VertexWeight[] weights, Bone[] bones, int[] out) {
		for (int v = 0; v < weights.length; v++) {
			int o = v * 3;
			long x = rest[o];
			long y = rest[o + 1];
			long z = rest[o + 2];
			VertexWeight w = weights[v];
			if (bones.length == 0 || w.influenceCount == 0) {
				out[o] = (int) x;
				out[o + 1] = (int) y;
				out[o + 2] = (int) z;
				continue;
			}
			long sx = 0;
			long sy = 0;
			long sz = 0;
			for (int k = 0; k < 4; k++) {
				if (w.weights[k] == 0) {
					continue;
				}
				Matrix4FP matrix = bones[w.bones[k]].matrix;
				long px = x;
				long py = y;
				long pz = z;
				if (matrix != null) {
					int[] m = matrix.rawData;
					px = ((m[0] * x + m[4] * y + m[8] * z) >> 16) + m[12];
					py = ((m[1] * x + m[5] * y + m[9] * z) >> 16) + m[13];
					pz = ((m[2] * x + m[6] * y + m[10] * z) >> 16) + m[14];
				}
				sx += (px * w.weights[k]) >> 16;
				sy += (py * w.weights[k]) >> 16;
				sz += (pz * w.weights[k]) >> 16;
			}
			out[o] = (int) sx;
			out[o + 1] = (int) sy;
			out[o + 2] = (int) sz;
		}
	}

	private boolean isShown(Mesh mesh, int index) {
		if (geosetDebugIndex >= 0) {
			return index >= geosetDebugIndex && index < geosetDebugIndex + geosetDebugRange;
		}
		int group = mesh.geoset / 100;
		return mesh.geoset == 0 || group < mGeosets.length && mesh.geoset % 100 == mGeosets[group];
	}

	/**
	 * Texture d'un mesh : son matériau, ou la peau composée, la coiffure (cheveux et fourrure) ou
	 * la texture spéciale de son type.
	 */
	private int textureOf(GL10 gl, Mesh mesh) {
		int type = -mesh.texture;
		Material m = null;
		if (mesh.texture >= 0) {
			m = mesh.texture < mMaterials.length ? mMaterials[mesh.texture] : null;
		} else if (type == SpecialTexture.TYPE_BASE_SKIN) {
			if (mSkinTexture != 0) {
				return mSkinTexture;
			}
			m = mSkin;
		} else if ((type == SpecialTexture.TYPE_HAIR_COLOR || type == SpecialTexture.TYPE_FUR_COLOR) && mHair != null) {
			m = mHair;
		} else {
			for (SpecialTexture s : mSpecials) {
				if (s.mType == type) {
					m = s.getMaterial();
				}
			}
		}
		return m == null ? 0 : m.bind(gl);
	}

	/**
	 * Peint les images reçues dans leur région d'une copie de la peau de base, puis l'envoie à GL.
	 */
	private void paintSkin(GL10 gl) {
		mSkinChanged = false;
		if (mSkin == null || mSkin.mBitmap == null) {
			return;
		}
		Bitmap skin = mSkin.mBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(skin);
		int w = skin.getWidth();
		int h = skin.getHeight();
		synchronized (mLayers) {
			for (Material layer : mLayers) {
				if (layer.mBitmap != null && layer.mRegion < REGIONS.length) {
					float[] r = REGIONS[layer.mRegion];
					canvas.drawBitmap(layer.mBitmap, null, new Rect((int) (r[0] * w), (int) (r[1] * h), (int) ((r[0] + r[2]) * w),
							(int) ((r[1] + r[3]) * h)), null);
				}
			}
		}
		if (mSkinTexture != 0) {
			GLTexture.deleteTexture(gl, mSkinTexture);
		}
		mSkinTexture = ModelTextureRenderer.getTexture(gl, skin);
		skin.recycle();
	}

	private void animateTexture(GL10 gl, TexAnimation anim, int time) {
		long loop = Math.max(lastTime(anim.getTrans().getTimes()),
				Math.max(lastTime(anim.getRot().times), lastTime(anim.getScale().getTimes())));
		int t = loop > 0 ? (int) (time % loop) : 0;
		mTexMatrix.setIdentityFp();
		if (anim.getRot().used) {
			mTexMatrix.setRotationFp(anim.getRot().getValue(t, mTexQuat));
		}
		if (anim.getTrans().used) {
			mTexMatrix.setTranslationFp(anim.getTrans().getValue(t, mTexPoint));
		}
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMultMatrixx(mTexMatrix.rawData, 0);
		if (anim.getScale().used) {
			Point3FP s = anim.getScale().getValue(t, mTexPoint);
			gl.glScalex((int) s.x, (int) s.y, (int) s.z);
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	private static long lastTime(long[] times) {
		return times.length > 0 ? times[times.length - 1] : 0;
	}

	private static long lastTime(int[] times) {
		return times.length > 0 ? times[times.length - 1] : 0;
	}

	private void forgetTextures() {
		for (Material m : mMaterials) {
			m.forget();
		}
		for (SpecialTexture s : mSpecials) {
			if (s.getMaterial() != null) {
				s.getMaterial().forget();
			}
		}
		if (mSkin != null) {
			mSkin.forget();
		}
		if (mHair != null) {
			mHair.forget();
		}
		mSkinTexture = 0;
		mSkinChanged = true;
	}

	/**
	 * Les textures seront renvoyées à GL au prochain dessin.
	 */
	public synchronized void reloadModels(int race, int gender) {
		mGl = null;
	}

	public int getRace() {
		return mRace;
	}

	public int getGender() {
		return mGender;
	}

	/**
	 * Lit un fichier reçu ; une erreur de lecture remonte au FileLoader, qui annule le cache.
	 */
	@Override
	public void requestComplete(int requestID, InputStream stream, String file) {
		try {
			DataInput in = ModelLoader.open(stream);
			switch (requestID) {
			case FileLoader.LOAD_ANIMATION:
				ModelLoader.loadAnimations(this, in);
				break;
			case FileLoader.LOAD_ARMOR_SIS:
				ModelLoader.loadArmor(this, in);
				break;
			case FileLoader.LOAD_HUMAN_NPC:
				ModelLoader.loadNpc(this, in);
				break;
			default:
				ModelLoader.load(this, in, file);
			}
		} catch (Exception e) {
			throw new RuntimeException("Lecture de " + file, e);
		}
	}

	/**
	 * Un fichier manquant laisse le modèle tel quel (sans animation, sans la pièce d'armure).
	 */
	@Override
	public void requestFailed(int requestID) {
	}
}
