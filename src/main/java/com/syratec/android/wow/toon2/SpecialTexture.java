/*
 * Holds one texture slot of a model: a type byte, a texture name and the Material built from that
 * name. A slot is either read from a stream by load, which never loads the texture itself, or
 * built by one of the two model-taking constructors, which call loadInto at once. loadInto passes
 * 2 to the Material for base-skin slots and 1 for every other type.
 */
package com.syratec.android.wow.toon2;

import java.io.DataInput;
import java.io.IOException;

public class SpecialTexture {
	public byte mType;
	
	/**
	 * Values of mType; within this class only TYPE_BASE_SKIN changes behaviour, in loadInto.
	 */
	public static final int TYPE_BASE_SKIN = 1;
	public static final int TYPE_EXTRA_ITEM = 2;
	public static final int TYPE_FUR_COLOR = 8;
	public static final int TYPE_HAIR_COLOR = 6;			

	private String mTextureName;
	private Material mMaterial;
	
	public SpecialTexture() {
		mType = 0;
		
		setMTextureName(null);
		setMaterial(null);
	}
	
	public SpecialTexture(Model p, int type, String tex) {
		mType = (byte) type;
		setMTextureName(tex);
	
		setMaterial(new Material(getMTextureName()));
		loadInto(p);
	}

	public SpecialTexture(Model p, int type, Material material) {
		mType = (byte) type;
		setMaterial(material);
		// The name is read from the supplied material, so material must not be null here.
		setMTextureName(getMaterial().mFilename);
		loadInto(p);		
	}
	
	public void load(DataInput buf) throws IOException {
		mType = buf.readByte();
		
		setMTextureName(ModelLoader.readString(buf));

		// An empty name leaves mMaterial as it was, which is null after the default constructor,
		// so a later loadInto does nothing.
		if (getMTextureName().length()>0)
			setMaterial(new Material(getMTextureName()));
	}
	
	public void loadInto(Model p) {		
		if (getMaterial()!=null)
			getMaterial().loadTexture(mType==TYPE_BASE_SKIN?2:1, p);
	}

	public void setMaterial(Material mMaterial) {
		this.mMaterial = mMaterial;
	}

	public Material getMaterial() {
		return mMaterial;
	}

	public void setMTextureName(String mTextureName) {
		this.mTextureName = mTextureName;
	}

	public String getMTextureName() {
		return mTextureName;
	}
}
