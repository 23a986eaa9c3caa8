/*
 * Parses a binary model buffer into a Model, reading strictly in sequence. The version-dependent
 * header comes first, then each section in the same order as its count. Texture files and, for
 * version 510 and later, a separate .anm animation file are requested through FileLoader as they
 * are found, with the model as requester. Version 500 instead reads its animation inline through
 * loadAnims. After the sections, setup is called and the model is marked loaded.
 */
package com.syratec.android.wow.toon;

import com.syratec.android.common.opengl.FP;

import java.nio.ByteBuffer;

class ModelLoader {

	/**
	 * Each count in the header is preceded by an int that is read and discarded. The buffer
	 * position must advance exactly as the file layout says, or every later read is misaligned.
	 */
	static boolean load(Model m, ByteBuffer buff, String filename) {

		m.VersionNumber = buff.getInt();

		short temp_nTexAnims = 0;
		short temp_nUnknownCount14 = 0;
		short temp_nC_TexReplace = 0;
		short temp_nC_TransLook = 0;
		short temp_nC_AnimData = 0;
		short temp_nC_Loops = 0;
		short temp_nWeapActive = 0;

		buff.getInt();
		short nM = buff.getShort();

		buff.getInt();
		// Read with getChar, so the index count is unsigned and can reach 65535.
		char nI = buff.getChar();

		buff.getInt();
		short nTex = buff.getShort();

		buff.getInt();
		short nTGrp = buff.getShort();

		buff.getInt();
		short nTCmb = buff.getShort();

		buff.getInt();
		short nBaked = buff.getShort();

		buff.getInt();
		short nBones = buff.getShort();

		buff.getInt();
		short nSlotBones = buff.getShort();

		buff.getInt();
		short nSkinCol = buff.getShort();

		buff.getInt();
		short nFacial = buff.getShort();

		buff.getInt();
		short nHair = buff.getShort();

		buff.getInt();

		// Extra header counts exist only from versions 490, 500 and 510 on. For example, a version
		// 495 file reads the two 490 counts but none of the later ones.
		if (m.VersionNumber >= 490) {
			temp_nC_TexReplace = buff.getShort();
			buff.getInt();
			temp_nTexAnims =  buff.getShort();
			buff.getInt();
		}

		if (m.VersionNumber >= 500) {
			temp_nUnknownCount14 = buff.getShort();
			buff.getInt();
			temp_nC_TransLook = buff.getShort();
			buff.getInt();
			temp_nC_AnimData =  buff.getShort();
			buff.getInt();
		}

		if (m.VersionNumber >= 510) {
			temp_nC_Loops = buff.getShort();
			buff.getInt();
			temp_nWeapActive = buff.getShort();
			buff.getInt();
		}

		m.mOpacity = buff.getFloat();
		m.mGender = buff.get();
		m.mRace = buff.get();


		// The sections must be read in this order, because each one starts where the previous one
		// ended in the buffer.
		loadVertex(m, buff, nM);

		loadIndex(m, buff, nI);

		loadTextures(m, buff, nTex);

		loadMeshes(m, buff, nTGrp);

		loadSpecialTextures(m, buff, nTCmb);

		loadBakedTextures(m, buff, nBaked);

		loadBones(m, buff, nBones);

		loadSlotBones(m, buff, nSlotBones);

		loadSkinColors(m, buff, nSkinCol);

		loadHairColors(m, buff, nFacial);

		loadHairStyles(m, buff, nHair);

		// These mesh extensions can be read only after loadMeshes, since they update the meshes
		// already created.
		if (m.VersionNumber >= 490) {
			loadTextureAnimMesh(m, buff, temp_nC_TexReplace);

			loadTextureAnimation(m, buff, temp_nTexAnims);
		}

		if (m.VersionNumber >= 500) {
			m.mNumBoneLookup = temp_nC_TransLook;
			m.mNumOrigVertices = temp_nUnknownCount14;
			m.mNumAnimData = temp_nC_AnimData;

			// Version 500 embeds a single animation; later versions load a separate .anm file
			if (m.VersionNumber == 500) {
				loadAnimation(m, buff, 1, 0);
			} else if (m.VersionNumber >= 510) {
				loadAnimations(m,filename,temp_nC_Loops, temp_nWeapActive);
			}
		}

		m.setup();
		m.mLoaded = true;
		return true;

	}

	private static void loadAnimations(Model m,String file,short temp_nC_Loops,
			short temp_nWeapActive) {
		m.mNumLoopAnims = temp_nC_Loops;
		m.mNumActiveAnims = temp_nWeapActive;

		// Each dot followed by any three characters is replaced with .anm, e.g. "char/human.mo3"
		// becomes "char/human.anm".
		file = file.replaceAll("\\..{3}", ".anm");
		
		// The model is both the origin and the requester. The call runs on this thread unless
		// parallel download is on and the path contains "textures".
		FileLoader fl=new FileLoader(FileLoader.ANIMATION, m, m, file);
		fl.startLoading();
	}

	private static void loadAnimation(Model m, ByteBuffer buff,
			int temp_nC_Loops, int temp_nWeapActive) {

		m.mNumLoopAnims = temp_nC_Loops;
		m.mNumActiveAnims = temp_nWeapActive;

		loadAnims(m, buff);
	}

	private static void loadTextureAnimation(Model m, ByteBuffer buff,
			short temp_nTexAnims) {
		if (temp_nTexAnims > 0) {
			TexAnimation[] texAnimations = new TexAnimation[temp_nTexAnims];

			for (int i = 0; i < temp_nTexAnims; i++) {
				TexAnimation tanim = new TexAnimation();
				tanim.read(buff);
				texAnimations[i] = tanim;
			}

			m.mTexAnimations = texAnimations;
		}
	}

	/**
	 * Assumes mMeshes already holds at least nmeshes entries.
	 */
	private static void loadTextureAnimMesh(Model m, ByteBuffer buff,
			short nmeshes) {
		for (int i = 0; i < nmeshes; i++) {
			m.mMeshes[i].readExt(buff);
		}
	}

	private static void loadHairStyles(Model m, ByteBuffer buff, short nHair) {

		// The color count is read even when there are no styles, and each style uses it to know
		// how many entries to read.
		int numColors = buff.getInt();

		m.mNumHairColors = numColors;
		if (nHair > 0) {
			HairStyle[] hairstyles = new HairStyle[nHair];

			for (int i = 0; i < nHair; i++) {
				HairStyle height = new HairStyle();
				height.read(buff, numColors);
				hairstyles[i] = height;
			}

			m.mHairStyles = hairstyles;

		}
	}

	private static void loadHairColors(Model m, ByteBuffer buff, short nFacial) {
		int numFacialColors = buff.getInt();
		m.mNumFacialHairColors = numFacialColors;

		if (nFacial > 0) {
			FacialHair[] hairfaces = new FacialHair[nFacial];

			for (int i = 0; i < nFacial; i++) {
				FacialHair fhair = new FacialHair();
				fhair.read(buff, numFacialColors);
				hairfaces[i] = fhair;
			}

			m.mFacialHairs = hairfaces;

		}
	}

	private static void loadSkinColors(Model m, ByteBuffer buff, short nSkinCol) {
		int numFaceTypes = buff.getInt();
		m.mNumFaceTypes = numFaceTypes;

		if (nSkinCol > 0) {
			SkinColor[] skincolors = new SkinColor[nSkinCol];

			for (int i = 0; i < nSkinCol; i++) {
				SkinColor skincolor = new SkinColor();
				skincolor.read(buff, numFaceTypes);
				skincolors[i] = skincolor;
			}

			m.mSkinColors = skincolors;

		}
	}

	private static void loadSlotBones(Model m, ByteBuffer buff, short nSlotBones) {
		if (nSlotBones > 0) {
			SlotBone[] slotbones = new SlotBone[nSlotBones];

			for (int i = 0; i < nSlotBones; i++) {
				SlotBone sb = new SlotBone();
				sb.read(buff);
				slotbones[i] = sb;
			}

			m.mSlotBones = slotbones;
		}
	}

	private static void loadBones(Model m, ByteBuffer buff, short nBones) {
		if (nBones > 0) {
			Bone[] bones = new Bone[nBones];

			for (int i = 0; i < nBones; i++) {
				Bone b = new Bone(m, i);
				b.read(buff);

				bones[i] = b;
			}

			m.mBones = bones;
		}
	}

	/**
	 * Each entry is read, then given the model, then appended, so the model's list must already
	 * exist.
	 */
	private static void loadBakedTextures(Model m, ByteBuffer buff, short nTex) {
		for (int i = 0; i < nTex; i++) {

			BakedTexture bTexture = new BakedTexture();

			bTexture.read(buff);

			bTexture.load(m);

			m.mBakedTextures.add(bTexture);
		}
	}

	private static void loadSpecialTextures(Model m, ByteBuffer buff, short nTex) {
		for (int i = 0; i < nTex; i++) {

			SpecialTexture sTexture = new SpecialTexture();

			sTexture.read(buff);

			sTexture.load(m);

			m.mSpecialTextures.add(sTexture);

		}
	}

	private static void loadMeshes(Model m, ByteBuffer buff, short nTGrp) {
		if (nTGrp > 0) {
			Mesh[] meshes = new Mesh[nTGrp];

			for (int i = 0; i < nTGrp; i++) {
				Mesh mesh = new Mesh();
				mesh.read(buff);
				meshes[i] = mesh;
			}

			m.mMeshes = meshes;
		}
	}

	private static void loadTextures(Model m, ByteBuffer buff, short nTex) {
		if (nTex > 0) {
			Material[] materials = new Material[nTex];
			for (int i = 0; i < nTex; i++) {
				Material mat = new Material();

				mat.read(buff);
				// Empty names start no download. Others are lowercased under textures/, e.g.
				// "Item/Foo.BLP" becomes "textures/item/foo.blp", so they may go to the thread
				// pool.
				if (mat.mFilename.length() > 0) {
					String filename = ("textures/" + mat.mFilename).toLowerCase();
					FileLoader fl = new FileLoader(FileLoader.TEXTURE_TYPE_1, m, mat, filename);
					fl.startLoading();
				}
				materials[i] = mat;
			}

			m.mMaterials = materials;
		}
	}

	private static void loadIndex(Model m, ByteBuffer buff, char nI) {
		if (nI > 0) {

			// Stored as Java shorts, so index values above 32767 read as negative numbers.
			short[] indices = new short[nI];
			for (int i = 0; i < nI; i++) {
				indices[i] = buff.getShort();
			}

			m.mIndices = indices;
		}
	}

	private static void loadVertex(Model m, ByteBuffer buff, short nM) {
		if (nM > 0) {

			Vertex[] vertices = new Vertex[nM];

			VertexList vertexList = new VertexList(nM);

			for (int i = 0; i < nM; i++) {
				Vertex vertex = new Vertex();
				// The data for each vertex is interleaved: the position part read by the list
				// comes first, then the vertex record.
				vertexList.read(buff);
				vertex.read(buff);
				vertices[i] = vertex;
			}

			m.mVertices = vertices;
			// Holds three ints for each vertex, e.g. 100 vertices give 300 slots.
			m.buff = new int[nM * 3];
			m.mVertexPositions = vertexList;

		}
	}
	
	static boolean loadAnims(Model m, ByteBuffer buff) {

		int mNumOrigVertices = m.mNumOrigVertices;

		int mNumLoopAnims = m.mNumLoopAnims;
		int mNumActiveAnims = m.mNumActiveAnims;
		int mNumAnimData = m.mNumAnimData;
		int mNumBoneLookup = m.mNumBoneLookup;

		if (mNumOrigVertices > 0) {
			Vertex[] origVertexArray = new Vertex[mNumOrigVertices];
			int[] origVertexBuffer = new int[mNumOrigVertices * 3];
			for (int i = 0; i < mNumOrigVertices; i++) {
				int pos = i * 3;
				// Each original vertex gives three floats, converted to fixed point and stored in
				// a flat array, followed by its extra vertex data.
				origVertexBuffer[pos] = FP.doubleToFP(buff.getFloat());
				origVertexBuffer[pos+1] = FP.doubleToFP(buff.getFloat());
				origVertexBuffer[pos+2] = FP.doubleToFP(buff.getFloat());

				Vertex ev = new Vertex();
				ev.readExt(buff);
				origVertexArray[i] = ev;
			}

			m.mExtVertexArray = origVertexArray;
			m.origVertexBuffer = origVertexBuffer;

		}

		if (mNumBoneLookup > 0) {

			int[] intArray = new int[mNumBoneLookup];
			for (int i = 0; i < mNumBoneLookup; i++) {
				intArray[i] = buff.getInt();
			}
			m.mBoneLookup = intArray;
		}

		if (mNumLoopAnims > 0) {
			Animation[] loopAnims = new Animation[mNumLoopAnims];

			for (int i = 0; i < mNumLoopAnims; i++) {
				
				loopAnims[i] = new Animation(mNumAnimData);

			}
			m.mIdleAnims = loopAnims;
		}

		// Active animations have a name and a loop byte, where 1 means loop, stored before any
		// animation body.
		if (mNumActiveAnims > 0) {
			Animation[] activeAnims = new Animation[mNumActiveAnims];

			for (int i = 0; i < mNumActiveAnims; i++) {
				activeAnims[i] = new Animation(mNumAnimData);
				activeAnims[i].name = Model.readString(buff);
				byte tmpbool = buff.get();
				activeAnims[i].loop = (tmpbool == 1);
			}
			m.mActiveAnims = activeAnims;
		}

		// All idle bodies come first, then all active bodies, matching the order in the file.
		for (int i = 0; i < mNumLoopAnims; i++) {
			m.mIdleAnims[i].read(buff);
		}

		for (int i = 0; i < mNumActiveAnims; i++) {
			m.mActiveAnims[i].read(buff);
		}

		// Expects at least one loop animation, since the first idle one becomes the current
		// animation.
		m.mCurrentAnim = m.mIdleAnims[0];

		return true;
	}

}
