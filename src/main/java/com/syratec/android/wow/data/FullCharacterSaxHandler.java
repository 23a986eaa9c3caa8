/*
 * Parses a character XML document through SAX1 callbacks and feeds a FullCharacterLoader. Inside
 * characterInfo it keeps a dot-separated path of open element names in key and stores each
 * element's attributes under path.attribute, while item elements go to addItem instead. Repeated
 * talentSpec, skill and glyph elements get a running number appended, so each keeps its own path.
 * An errorhtml element or an errCode attribute stops parsing with a SAXException.
 */
package com.syratec.android.wow.data;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.Wow;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class FullCharacterSaxHandler extends HandlerBase {

	public static final String XML_ERROR_ELEMENT = "errorhtml";
	
	private static final String XML_CHARACTERINFO_ELEMENT = "characterInfo";
	private static final String XML_CHARACTERTAB_ELEMENT = "characterTab";
	private static final String XML_CHARACTER_ELEMENT = "character";
	private static final String XML_CHARACTERINFO_ERROR_ATTR = "errCode";
	public static final String XML_CHARACTERINFO_ERROR_VALUE = "noCharacter";

	
	private static final String XML_TALENTS_ELEMENT = "talentSpecs";
	private static final String XML_TALENT_ELEMENT = "talentSpec";
	
	private static final String XML_PROFESSIONS_ELEMENT = "professions";
	private static final String XML_PROFESSION_ELEMENT = "skill";
	
	private static final String XML_GLYPHS_ELEMENT = "glyphs";
	private static final String XML_GLYPH_ELEMENT = "glyph";
	
	private static final String XML_ITEM_ELEMENT = "item";
	private static final String XML_ITEM_SLOT_ATTR = "slot";
	private static final String XML_ITEM_ICON_ATTR = "icon";
	private static final String XML_ITEM_ID = "id";
	private static final String XML_ITEM_SEED_ATTR = "seed";

	/**
	 * Shared by talents, professions and glyphs: reset when their container opens, then used to
	 * number each child in both the start and end handlers.
	 */
	private int talentRead = 0;
	private FullCharacterLoader loader;
	private boolean charInfoPublished = false;

	private boolean inCharacter = false;
	
	private StringBuffer key = new StringBuffer("");
	
	public FullCharacterSaxHandler(FullCharacterLoader loader) {
		this.loader = loader;
	}
	
	public final static String toString(AttributeList list) {
		StringBuffer sb = new StringBuffer("Attrs:{");
		for(int i=0;i<list.getLength();i++)
			sb.append(list.getName(i)).append("=\"").append(list.getValue(i)).append("\" ");
		sb.append("}");
		return sb.toString();
	}
	
	public void startElement(String name, AttributeList attributes)
			throws SAXException {
		
		loader.publishProgress();
		
		if(name.equals(XML_ERROR_ELEMENT)) {
			CLog.e("[errorhtml] renvoyée par le serveur : attrs="+toString(attributes));
			throw new SAXException(XML_ERROR_ELEMENT);
		}
		
		if(name.equals(XML_TALENTS_ELEMENT) || name.equals(XML_PROFESSIONS_ELEMENT) || name.equals(XML_GLYPHS_ELEMENT)) {
			talentRead = 0;
			
		}
		
		if(name.equals(XML_TALENT_ELEMENT) || name.equals(XML_PROFESSION_ELEMENT) || name.equals(XML_GLYPH_ELEMENT)) {
			talentRead++;
			// The second talentSpec under talentSpecs becomes talentSpec2, so its attributes are
			// stored as talentSpecs.talentSpec2.<attribute>.
			name += talentRead;
		}
		
		// Runs before readCharacterInfoElement sets inCharacter, so characterInfo never enters the
		// path and its own attributes are stored under bare names.
		concatElementNameInKey(name);
		
		if(!readCharacterInfoElement(name, attributes) && !readItemElement(name, attributes)) {
			readCharacteristics(name, attributes);
		}

	}

	private void concatElementNameInKey(String name) {
		if(!inCharacter)
			return;
		
		if(!name.equals(XML_CHARACTER_ELEMENT) && !name.equals(XML_CHARACTERTAB_ELEMENT)) {
			if(key.length()>0) 
				key.append(".");
			key.append(name);
		}
	}
	private void removeNameFromKey(String name) {
		// At the close tag talentRead still holds the number given at the open tag, because these
		// elements are not nested, so the suffixed name matches what was appended.
		if(name.equals(XML_TALENT_ELEMENT) || name.equals(XML_PROFESSION_ELEMENT) || name.equals(XML_GLYPH_ELEMENT)) {
			name += talentRead;
		}
		if(!inCharacter)
			return;

		if(!name.equals(XML_CHARACTER_ELEMENT) && !name.equals(XML_CHARACTERTAB_ELEMENT)) {
			// Cuts the name and the dot before it off the end, relying on balanced tags:
			// "talentSpecs.talentSpec1" (23 chars) minus "talentSpec1" (11) minus the dot leaves
			// length 11, "talentSpecs".
			int diff = key.length() - name.length();
			if(diff>0) diff--;
			key.setLength(diff);
		}

	}

	private void readCharacteristics(String name, AttributeList attributes) {
		// key goes back to keyLength after each attribute, so the element path is the same for the
		// next attribute and for child elements.
		int keyLength = key.length();
		for(int i = 0; i<attributes.getLength();i++) {
			if(key.length()>0)  key.append(".");
			key.append(attributes.getName(i));
			loader.set(key.toString(),attributes.getValue(i));
			key.setLength(keyLength);
		}
	}

	private boolean readItemElement(String name, AttributeList attributes) {
		boolean res = false;
		if(name.equals(XML_ITEM_ELEMENT)) {
			
			// By the first item, the attributes read so far are already stored, so character info
			// is published once, at that point.
			if(!charInfoPublished) 
				loader.publishCharInfo();
			
			charInfoPublished = true;
			
			String icon = attributes.getValue(XML_ITEM_ICON_ATTR);
			String slot = attributes.getValue(XML_ITEM_SLOT_ATTR);
			String seed = attributes.getValue(XML_ITEM_SEED_ATTR);
			String id   = attributes.getValue(XML_ITEM_ID);
			String iconURL = Wow.computeItemUrl(icon);
			
			loader.addItem(slot, id, iconURL, seed);
			res = true;
		}
		
		return res;
	}

	private boolean readCharacterInfoElement(String name, AttributeList attributes) throws SAXException {
		boolean res = false;
		if(name.equals(XML_CHARACTERINFO_ELEMENT)) {
			inCharacter = true;
			//<characterInfo errCode="noCharacter" /> 
			String errorCode = attributes.getValue(XML_CHARACTERINFO_ERROR_ATTR);
			// The exception message is the attribute value, such as noCharacter, which is the
			// value of XML_CHARACTERINFO_ERROR_VALUE.
			if(errorCode!=null) throw new SAXException(errorCode);
			readCharacteristics(name, attributes);
			res = true;
		}
		
		return res;
	}

	public void endElement(String name) throws SAXException {
		
		if(name.equals(XML_CHARACTERINFO_ELEMENT)) {
			// Cleared before removeNameFromKey, which then does nothing, matching that
			// characterInfo was never added to the path.
			inCharacter = false;
		}
		
		removeNameFromKey(name);
	}




}
