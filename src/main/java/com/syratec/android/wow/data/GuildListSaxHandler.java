/*
 * Parses guild XML with the older SAX HandlerBase interface. Each character element becomes a
 * SmallCharacter holding every XML attribute, tagged with the current region and realm, and is
 * passed to the CharacterList through add(). An emblem element is turned into a tabard URL for the
 * activity to load. An errorhtml element, or an interrupt from ProcessManager, ends parsing by
 * throwing a SAXException. setList and setTabardListener must be called before parsing a document
 * that contains those elements.
 */
package com.syratec.android.wow.data;

import com.syratec.android.common.thread.ProcessManager;
import com.syratec.android.wow.GuildViewActivity;
import com.syratec.android.wow.Wow;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class GuildListSaxHandler extends HandlerBase {

    private static final String XML_CHARACTER_ELEMENT = "character";
    private static final String XML_EMBLEM_ELEMENT = "emblem";
    private static final String XML_ERROR_ELEMENT = "errorhtml";
    private static final String XML_ERROR_TYPE_ATTR = "type";

    /**
     * Holds the five emblem attributes read from one emblem element, only long enough to build the
     * tabard URL.
     */
    public class Emblem {
        public String background;
		public String borderColor;
		public String borderStyle;
		public String iconColor;
		public String iconStyle;
    }

    @Override
    public void startElement(String localName, AttributeList attrs) throws SAXException {
        // Checked on every start tag, so an interrupt stops parsing at the next element. The
        // message "ProcManInter" lets callers tell this apart from a server error.
        if(ProcessManager.interrupted()) {
            throw new SAXException("ProcManInter");
        }
        else if(localName.equals(XML_ERROR_ELEMENT)) {
            String errorCode = attrs.getValue(XML_ERROR_TYPE_ATTR);
            // The error element's type attribute becomes the exception message; if the attribute
            // is absent the message is null.
            throw new SAXException(errorCode);
        }
        else if(localName.equals(XML_CHARACTER_ELEMENT)) {
            // The realm comes from Wow.getRealm, not from the XML, so every character gets the
            // currently selected realm.
            String guildUrl = Wow.getRealm();
            SmallCharacter newChar = new SmallCharacter();
            int s = attrs.getLength();
            for (int i = 0; i < s; i++) {
                String name = attrs.getName(i);
                String value = attrs.getValue(i);
                // Attributes are copied under their XML names, so keys read later, such as
                // factionId and rank, are those attribute names.
                newChar.set(name, value);
            }
            newChar.setRegion(Wow.getRegionCode());
            newChar.setRealm(guildUrl);
            charList.add(newChar);
        }
        if(localName.equals(XML_EMBLEM_ELEMENT)) {
        	Emblem emblem = new Emblem();
        	
        	emblem.background =  attrs.getValue("emblemBackground");
        	emblem.borderColor = attrs.getValue("emblemBorderColor");
        	emblem.borderStyle = attrs.getValue("emblemBorderStyle");
        	emblem.iconColor = attrs.getValue("emblemIconColor");
        	emblem.iconStyle = attrs.getValue("emblemIconStyle");
        	
        	String url = Wow.computeTabardUrl(emblem.background, emblem.borderColor, emblem.borderStyle, emblem.iconColor, emblem.iconStyle);
            tabardListener.loadTabard(url);
        }
    }


    private CharacterList charList;
    private GuildViewActivity tabardListener;

    public void setTabardListener(GuildViewActivity tabardListener) {
        this.tabardListener = tabardListener;
    }

    public void setList(CharacterList charList) {
        this.charList = charList;
    }
}
