/*
 * Collects texture names from loaded URLs and rewrites requested texture paths to a matching
 * collected name. Hair colour is also parsed from URLs, and hair type from component strings.
 * convert depends on addTexture having already filled the list, and the first match in insertion
 * order wins. getTabard layers masked tabard images from its own list of names.
 */
package com.syratec.android.wow.toon;

import android.content.Context;
import android.graphics.Bitmap;

import com.syratec.android.common.CUtil;
import com.syratec.android.common.network.Network;

import java.util.ArrayList;

public class TextureConverter {

	public void addTexture(String url) {
		if (url.contains("skin") ||url.contains("face") ||url.contains("facial") ||url.contains("scalp") )
		{
			// Only the last path segment is kept, so matching in convert ignores directories.
			url=url.replaceAll(".*/", "");
			texts.add(url);
		}
		if (url.contains("tabard")){
			
		}
		if (url.contains("/hair")){
			int ind=url.indexOf("/hair");
			int host=ind+"/hair".length();
			// Takes the two characters at offsets 3 and 4 after "/hair"; "/hair01_07.png" gives
			// "07", so hairColor is 7. Non-digits throw NumberFormatException.
			String ch=url.substring(host+3,host+5);
			hairColor=Integer.parseInt(ch);
		}
	}

	public void setComponent(String string) {
		int i=Integer.parseInt(string);
		// Only 1 to 99 is accepted; other numbers leave hairType unchanged.
		if (i>0 && i<100){
			hairType=i;
		}
		
	}

	public String convert(String orig) {
		if (orig.contains("tabard")){
			
		}
		
		// For ".../skin00_01.png", name is "skin00_01.png", befNum "skin" (from the first digit on
		// removed) and aftNum ".png" (up to the last digit removed).
		String name=orig.replaceAll(".*/", "");
		String path=orig.substring(0,orig.length()-name.length());
		String befNum=name.replaceAll("\\d.+", "");
		String aftNum=name.replaceAll(".+\\d", "");
		// This is the text between "/scalp" and the first digit, matched against stored names
		// beginning with "facial". Without "/scalp", it is the whole path up to its first digit.
		String hairBefNum=orig.replaceAll(".*/scalp", "");
		hairBefNum=hairBefNum.replaceAll("\\d.+", "");
		for (String refs : texts){
			if (refs.startsWith(befNum) && refs.endsWith(aftNum) ){
				return path+refs; 
			}
			if (refs.startsWith("facial"+hairBefNum) && refs.endsWith(aftNum) ){
				return path+refs; 
			}
		}
		// With no match, the requested path is returned unchanged.
		return orig;
	}
	
	public Bitmap getTabard(Context c,String model){
		if (model.contains("_tu_")){
		}
		Bitmap destination=null;
		// Each PNG name is a mask for the JPG of the same name. With an empty list, destination
		// stays null.
		for (String pngName : tabards){
			String jpgName =pngName.replace(".png", ".jpg");
			Bitmap mask=Network.getImage(c,pngName);
			Bitmap image=Network.getImage(c,jpgName);
			Bitmap tabard=CUtil.createMaskedImage(image,mask);
			image.recycle();
			mask.recycle();
			destination=CUtil.writeBitmap(destination, tabard);
			tabard.recycle();
		}
		return destination;
	}

	
	private ArrayList<String> texts=new ArrayList<String>();
	private ArrayList<String> tabards=new ArrayList<String>();
	int hairColor;
	int hairType;
	
}
