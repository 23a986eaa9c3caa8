/*
 * Collects one character's parsed data: attribute values go to a FullCharacter, and equipped items
 * are kept per slot string in parallel tables of icon URL, item id and seed, plus downloaded icon
 * bitmaps. When a FullCharViewActivity.LoadTask is set, it is told of character info, of progress
 * and of each added item, and getSlots turns the stored ids into a flat slot/id list.
 */
package com.syratec.android.wow.data;

import android.graphics.Bitmap;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.FullCharViewActivity;

import java.util.Hashtable;

public class FullCharacterLoader {
	private Hashtable<String, String> slotsBitmap;
	private Hashtable<String, String> slotsId;
	private Hashtable<String, String> slotsSeed;
	private Hashtable<String, Bitmap> itemIcons;
	private FullCharacter data;
	private FullCharViewActivity.LoadTask loader;
	
	public FullCharacterLoader() {
		reinit();
	}

	/**
	 * Swaps every table and the FullCharacter for empty ones but keeps the loader, so a reused
	 * instance starts a new character with no stale slots.
	 */
	public void reinit() {
		slotsBitmap = new Hashtable<String, String>();
		slotsId = new Hashtable<String, String>();
		slotsSeed = new Hashtable<String, String>();
		itemIcons = new Hashtable<String, Bitmap>();	
		data = new FullCharacter();
	}

	
	public void setLoader(FullCharViewActivity.LoadTask loader) {
		this.loader = loader;
	}
	
	protected void publishCharInfo() {
		if(loader!=null)
			loader.notifyListChanged("char",null);
	}
	
	protected void publishProgress() {
		if(loader!=null)
			loader.notifyListChanged("loading",null);
	}
	
	
	/**
	 * Hashtable refuses null keys and values, so a null slot, id, icon URL or seed throws
	 * NullPointerException here, before any notification.
	 */
	public void addItem(String slot, String id, String iconURL, String seed) {
		slotsBitmap.put(slot, iconURL);
		slotsId.put(slot, id);
		slotsSeed.put(slot, seed);
		if(loader!=null)
			loader.notifyListChanged(slot, iconURL);
	}

	public void setSlotIcon(String slot, Bitmap bm) {
		try {
			itemIcons.put(slot, bm);
		} catch (Exception e) {
			CLog.e(String.format("setSlotIcon :: slot='%s' bitmap='%s'", slot, bm), e);
		}
	}

	public Bitmap getSlotIcon(String slot) {
		return itemIcons.get(slot);
	}

	public String getSlotId(String slot) {
		return slotsId.get(slot);
	}

	public String getSlotSeed(String slot) {
		return slotsSeed.get(slot);
	}


	public void set(String key, String value) {
		data.set(key, value);
	}
	
	public String get(String key) {
		return data.get(key);
	}
	
	public FullCharacter getChar() {
		return data;
	}

	/**
	 * Walks slots 0, 2 to 10 and 12 to 21 in that order, skips those with no id and drops the last
	 * comma: ids 123 in slot 0 and 456 in slot 5 give "0,123,5,456", and no ids give "".
	 */
	public String getSlots() {
		StringBuffer b = new StringBuffer();

		addSlot(b,"0");
		addSlot(b,"2");
		addSlot(b,"3");
		addSlot(b,"4");
		addSlot(b,"5");
		addSlot(b,"6");
		addSlot(b,"7");
		addSlot(b,"8");
		addSlot(b,"9");
		addSlot(b,"10");

		addSlot(b,"12");
		addSlot(b,"13");
		addSlot(b,"14");
		addSlot(b,"15");
		addSlot(b,"16");
		addSlot(b,"17");
		addSlot(b,"18");
		addSlot(b,"19");
		addSlot(b,"20");
		addSlot(b,"21");

		if(b.length()>0)
			b.setLength(b.length()-1);
		return b.toString();
	}

	private void addSlot(StringBuffer b, String slot) {
		String id = getSlotId(slot);
		String modelSlot = Integer.toString(Integer.parseInt(slot));
		if(id!=null) {
			b.append(modelSlot).append(",").append(id).append(",");
		}
	}

}
