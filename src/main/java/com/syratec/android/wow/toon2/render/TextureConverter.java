/*
 * Records skin, face and scalp texture file names; convert then swaps a requested path's file name
 * for the first recorded name with the same prefix and suffix.
 */
package com.syratec.android.wow.toon2.render;

import java.util.ArrayList;

/**
 * Pour chercher la texture qui correspond aux paramètres des buts de la skin 
 */
public class TextureConverter
{
	private ArrayList<String> texts = new ArrayList<String>();
	private ArrayList<String> tabards = new ArrayList<String>();
	
	
	int hairColor;
	int hairType;
	
	
	public void addTexture(String text) {
		if (text.contains("skin") || text.contains("face") || text.contains("facial") || text.contains("scalp")) {
			text = text.replaceAll(".*/", "");
			texts.add(text);
		}
		if (text.contains("tabard")) {
		}
		// Reads the two characters 3 to 5 past "/hair" as hairColor; a short or non-numeric name
		// throws.
		if (text.contains("/hair")) {
			int ind = text.indexOf("/hair") + "/hair".length();
			hairColor = Integer.parseInt(text.substring(ind + 3, ind + 5));
		}
	}
	
	public void setComponent(String cmp) {
		int val = Integer.parseInt(cmp);
		// Values outside 1..99 leave hairType unchanged.
		if (val > 0 && val < 100) {
			hairType = val;
		}
	}
	
	public String convert(String orig) {
		String file = orig.replaceAll(".*/", "");
		String path = orig.substring(0, orig.length() - file.length());
		// For skin03_01.blp part1 is skin and part3 is .blp, so a recorded skin05_02.blp would
		// replace it.
		String part1 = file.replaceAll("\\d.+", "");
		String part3 = file.replaceAll(".+\\d", "");
		String facial = orig.replaceAll(".*/scalp", "").replaceAll("\\d.+", "");
		for (String refs : this.texts) {
			if (refs.startsWith(part1) && refs.endsWith(part3)) {
				orig = path + refs;
				break;
			} else if (refs.startsWith("facial" + facial) && refs.endsWith(part3)) {
				orig = path + refs;
				break;
			}
		}
		return orig;
	}
}
