package com.syratec.android.wow.toon2;

import com.syratec.android.wow.toon2.loaders.FileLoader;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Choisit et télécharge les fichiers d'un modèle (FileLoader, sous FileLoader.URL_BASE) et lit
 * leur format.
 * <p>
 * Fichiers selon le type de loadModel : 16 personnage models/char/&lt;racesexe&gt;.mom ; 1 objet
 * models/item/&lt;id objet&gt;.mom ; 2 casque models/armor/1/&lt;id objet&gt;.oma ; 4 épaulières
 * models/armor/3/&lt;id objet&gt;.oma ; 8 créature models/creature/&lt;displayId&gt;.mom ; 32 PNJ
 * humanoïde models/npc/&lt;displayId&gt;.npc. Armure (Model.addStuff) :
 * models/armor/&lt;emplacement&gt;/&lt;id objet&gt;.sis. Animations : le nom du modèle en .anm,
 * demandé quand l'en-tête compte des animations de repos.
 * <p>
 * Tout est little-endian ; une chaîne est un i32 (nombre d'octets) suivi de l'UTF-8 ; les noms de
 * texture sont des chemins sous URL_BASE (textures/...).
 * <ul>
 * <li>Modèle (.mom, .oma), en-tête de toon/ModelLoader en version 510 : i32 version ; 11 × (i32
 * inutilisé, i16 nombre) pour sommets, indices, matériaux, meshes, textures spéciales, textures
 * cuites, os, points d'attache, couleurs de peau, pilosités, coiffures ; i32 ; i16 nTexReplace,
 * i32, i16 nTexAnims, i32 ; i16 nOrigVertices, i32, i16 nBoneLookup, i32, i16 nAnimData, i32 ; i16
 * nLoopAnims, i32, i16 nActiveAnims, i32 ; f32 opacité ; u8 sexe ; u8 race.</li>
 * <li>Sommet : 3 f32 position (VertexList), 3 f32 normale, 4 u8 os, 4 u8 poids (VertexWeight), 3
 * f32 normale répétée, 2 f32 uv (VertexTexCoord). Indice : u16.</li>
 * <li>Matériau : chaîne. Mesh : i16 geoset (groupe × 100 + variante, voir Model), i32 premier
 * indice, i32 nombre d'indices, i16 texture (&gt;= 0 matériau, &lt; 0 moins le type de texture
 * spéciale).</li>
 * <li>Texture spéciale : SpecialTexture.load. Texture cuite : u8 région de la peau
 * (Model.REGIONS), chaîne.</li>
 * <li>Os : Bone.load. Point d'attache : SlotBone.load, slot = emplacement de l'objet.</li>
 * <li>i32 nFaceTypes, puis par couleur de peau : chaîne peau, nFaceTypes × chaîne visage ; i32
 * nFacialColors, puis par pilosité : nFacialColors × chaîne ; i32 nHairColors, puis par coiffure :
 * nHairColors × chaîne (une par couleur de cheveux).</li>
 * <li>nTexReplace × i16 : animation de texture du mesh de même rang (-1 aucune) ; nTexAnims ×
 * TexAnimation.</li>
 * <li>Animations (.anm) : nOrigVertices × 3 f32 et nBoneLookup × i32, ignorés ; nActiveAnims ×
 * (chaîne nom, u8 boucle) ; puis les nLoopAnims animations de repos et les nActiveAnims nommées,
 * chacune nAnimData × (AnimatedVec3D translation, AnimatedQuat rotation, AnimatedVec3D échelle),
 * une par os, temps en millisecondes.</li>
 * <li>Armure (.sis) : u8 n, n × (u8 groupe, u8 variante) ; u8 m, m × (u8 région, chaîne).</li>
 * <li>PNJ humanoïde (.npc) : chaîne racesexe, chaîne d'objets "emplacement,id,...", 5 u8 coiffure,
 * couleur de cheveux, visage, peau, pilosité.</li>
 * </ul>
 */
public class ModelLoader {

	/**
	 * @param type 1 objet, 2 casque, 4 épaulières, 8 créature, 16 personnage (id = race et sexe),
	 *            32 PNJ humanoïde
	 */
	public static void loadModel(Model model, int type, String id) {
		String file;
		int request = FileLoader.LOAD_MODEL;
		switch (type) {
		case 2:
			file = "models/armor/1/" + id + ".oma";
			break;
		case 4:
			file = "models/armor/3/" + id + ".oma";
			break;
		case 8:
			file = "models/creature/" + id + ".mom";
			request = FileLoader.LOAD_MONSTER_MODEL;
			break;
		case 16:
			file = "models/char/" + id + ".mom";
			break;
		case 32:
			file = "models/npc/" + id + ".npc";
			request = FileLoader.LOAD_HUMAN_NPC;
			break;
		default:
			file = "models/item/" + id + ".mom";
		}
		new FileLoader(model.mContext, request, model, file).start();
	}

	static void loadArmor(Model model, int slot, String id) {
		new FileLoader(model.mContext, FileLoader.LOAD_ARMOR_SIS, model, "models/armor/" + slot + "/" + id + ".sis").start();
	}

	public static String readString(DataInput buf) throws IOException {
		byte[] bytes = new byte[buf.readInt()];
		buf.readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	/**
	 * Lit tout le flux (le FileLoader le ferme après requestComplete).
	 */
	static DataInput open(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
		return new LittleEndianInput(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
	}

	/**
	 * Lit un modèle. Les tableaux sont montés ici puis publiés d'un coup par Model.setData.
	 */
	static void load(Model m, DataInput buf, String file) throws IOException {
		int version = buf.readInt();
		int[] counts = new int[11];
		for (int i = 0; i < counts.length; i++) {
			buf.readInt();
			counts[i] = i == 1 ? buf.readUnsignedShort() : buf.readShort();
		}
		buf.readInt();
		int nTexReplace = 0, nTexAnims = 0, nOrigVertices = 0, nBoneLookup = 0, nAnimData = 0, nLoopAnims = 0, nActiveAnims = 0;
		if (version >= 490) {
			nTexReplace = readCount(buf);
			nTexAnims = readCount(buf);
		}
		if (version >= 500) {
			nOrigVertices = readCount(buf);
			nBoneLookup = readCount(buf);
			nAnimData = readCount(buf);
		}
		if (version >= 510) {
			nLoopAnims = readCount(buf);
			nActiveAnims = readCount(buf);
		}
		buf.readFloat(); // opacité
		int gender = buf.readByte();
		int race = buf.readByte();

		// sommets
		int nV = counts[0];
		VertexList positions = new VertexList(nV);
		VertexWeight[] weights = new VertexWeight[nV];
		VertexTexCoord[] texCoords = new VertexTexCoord[nV];
		for (int i = 0; i < nV; i++) {
			positions.load(buf);
			weights[i] = new VertexWeight();
			weights[i].readWeights(buf);
			texCoords[i] = new VertexTexCoord();
			texCoords[i].readTextureCoord(buf);
		}

		ShortBuffer indices = ByteBuffer.allocateDirect(counts[1] * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < counts[1]; i++) {
			indices.put(i, buf.readShort());
		}

		Material[] materials = new Material[counts[2]];
		for (int i = 0; i < materials.length; i++) {
			materials[i] = new Material(readString(buf));
		}

		Mesh[] meshes = new Mesh[counts[3]];
		for (int i = 0; i < meshes.length; i++) {
			Mesh mesh = new Mesh();
			mesh.geoset = buf.readShort();
			mesh.start = buf.readInt();
			mesh.count = buf.readInt();
			mesh.texture = buf.readShort();
			meshes[i] = mesh;
		}

		SpecialTexture[] specials = new SpecialTexture[counts[4]];
		for (int i = 0; i < specials.length; i++) {
			specials[i] = new SpecialTexture();
			specials[i].load(buf);
		}

		Material[] baked = new Material[counts[5]];
		for (int i = 0; i < baked.length; i++) {
			int region = buf.readByte();
			baked[i] = new Material(readString(buf));
			baked[i].mRegion = region;
		}

		Bone[] bones = new Bone[counts[6]];
		for (int i = 0; i < bones.length; i++) {
			bones[i] = new Bone(m, i);
			bones[i].load(buf);
		}

		SlotBone[] slotBones = new SlotBone[counts[7]];
		for (int i = 0; i < slotBones.length; i++) {
			slotBones[i] = new SlotBone();
			slotBones[i].load(buf);
		}

		// la peau a sa chaîne avant celles des visages
		String[][] skinColors = readStrings(buf, counts[8], 1);
		String[][] facialHairs = readStrings(buf, counts[9], 0);
		String[][] hairStyles = readStrings(buf, counts[10], 0);

		for (int i = 0; i < nTexReplace; i++) {
			meshes[i].texAnim = buf.readShort();
		}
		TexAnimation[] texAnims = new TexAnimation[nTexAnims];
		for (int i = 0; i < nTexAnims; i++) {
			texAnims[i] = new TexAnimation();
			texAnims[i].load(buf);
		}

		m.setData(race, gender, positions, weights, texCoords, indices, materials, meshes, specials, baked, bones, slotBones,
				skinColors, facialHairs, hairStyles, texAnims);

		if (nLoopAnims > 0) {
			m.mAnimCounts = new int[] { nOrigVertices, nBoneLookup, nAnimData, nLoopAnims, nActiveAnims };
			new FileLoader(m.mContext, FileLoader.LOAD_ANIMATION, m, file.replaceAll("\\.[^./]{3}$", ".anm")).start();
		}
	}

	private static int readCount(DataInput buf) throws IOException {
		int count = buf.readShort();
		buf.readInt();
		return count;
	}

	/**
	 * Un i32 (nombre de colonnes), puis rows lignes de first + colonnes chaînes.
	 */
	private static String[][] readStrings(DataInput buf, int rows, int first) throws IOException {
		int columns = first + buf.readInt();
		String[][] table = new String[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				table[i][j] = readString(buf);
			}
		}
		return table;
	}

	/**
	 * Lit les animations d'un modèle (compteurs de l'en-tête dans mAnimCounts).
	 */
	static void loadAnimations(Model m, DataInput buf) throws IOException {
		int[] c = m.mAnimCounts;
		for (int i = 0; i < c[0] * 3; i++) {
			buf.readFloat();
		}
		for (int i = 0; i < c[1]; i++) {
			buf.readInt();
		}
		Animation[] idle = new Animation[c[3]];
		Animation[] active = new Animation[c[4]];
		for (int i = 0; i < active.length; i++) {
			active[i] = new Animation(c[2]);
			active[i].name = readString(buf);
			active[i].loop = buf.readByte() == 1;
		}
		for (int i = 0; i < idle.length; i++) {
			idle[i] = new Animation(c[2]);
			idle[i].loop = true;
			idle[i].read(buf);
		}
		for (int i = 0; i < active.length; i++) {
			active[i].read(buf);
		}
		m.setAnimations(idle, active);
	}

	static void loadArmor(Model m, DataInput buf) throws IOException {
		int n = buf.readUnsignedByte();
		for (int i = 0; i < n; i++) {
			m.setGeoset(buf.readUnsignedByte(), buf.readUnsignedByte());
		}
		n = buf.readUnsignedByte();
		for (int i = 0; i < n; i++) {
			int region = buf.readUnsignedByte();
			m.addLayer(readString(buf), region);
		}
	}

	static void loadNpc(Model m, DataInput buf) throws IOException {
		String raceGender = readString(buf);
		String stuff = readString(buf);
		int[] a = new int[5];
		for (int i = 0; i < a.length; i++) {
			a[i] = buf.readUnsignedByte();
		}
		loadModel(m, 16, raceGender);
		m.addStuff(stuff);
		m.setAppearance(a[0], a[1], a[2], a[3], a[4], 0);
	}

	/**
	 * DataInput little-endian sur un tampon (aucun n'existe dans java.io).
	 */
	static class LittleEndianInput implements DataInput {
		private final ByteBuffer buf;

		LittleEndianInput(ByteBuffer buf) {
			this.buf = buf;
		}

		public void readFully(byte[] b) {
			buf.get(b);
		}

		public void readFully(byte[] b, int off, int len) {
			buf.get(b, off, len);
		}

		public int skipBytes(int n) {
			buf.position(buf.position() + n);
			return n;
		}

		public boolean readBoolean() {
			return buf.get() != 0;
		}

		public byte readByte() {
			return buf.get();
		}

		public int readUnsignedByte() {
			return buf.get() & 0xff;
		}

		public short readShort() {
			return buf.getShort();
		}

		public int readUnsignedShort() {
			return buf.getShort() & 0xffff;
		}

		public char readChar() {
			return buf.getChar();
		}

		public int readInt() {
			return buf.getInt();
		}

		public long readLong() {
			return buf.getLong();
		}

		public float readFloat() {
			return buf.getFloat();
		}

		public double readDouble() {
			return buf.getDouble();
		}

		public String readLine() {
			throw new UnsupportedOperationException();
		}

		public String readUTF() throws IOException {
			return readString(this);
		}
	}
}
