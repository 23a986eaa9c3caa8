/*
 * Holds one search result as a map of string attributes, plus its icon bitmap and icon URL. The
 * SAX handler fills the map from the XML attributes, and the list adapter reads it back through
 * the named getters. Each getter returns null for a key that was never set.
 */
package com.syratec.android.wow.itemlist;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Item {
	/**
	 * A load factor of 1 lets the table fill completely before it grows.
	 */
	protected HashMap<String, String> data = new HashMap<String, String>(20,1F);

	private Bitmap image;

	private String imageUrl;

	public Bitmap getImage() {
		return this.image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public String getImageUrl() {
		return this.imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public void set(String key, String value){
		data.put(key, value);
	}
	
	public String get(String key){
		return data.get(key);
	}
	
	/*
	 * key
	 * must be inited via saxhandler
	 * */
	
	public String getName(){
		return data.get("name");
	}
	public String getId(){
		return data.get("id");
	}
	public String getIcon(){
		return data.get("icon");
	}
	public String getItemLevel(){
		return data.get("itemLevel");
	}
	public String getSource(){
		return data.get("source");
	}
	public String getUrl(){
		return data.get("url");
	}
	/**
	 * The named setters cover only four keys, so id, icon and requiredLevel can arrive only
	 * through the generic set() call from the parser.
	 */
	public String getRequierdLevel(){
		return data.get("requiredLevel");
	}

	public void setName(String value){
		data.put("name", value);
	}
	public void setItemLevel(String value){
		data.put("itemLevel", value);
	}
	public void setSource(String value){
		data.put("source", value);
	}
	public void setUrl(String value){
		data.put("url", value);
	}
}
