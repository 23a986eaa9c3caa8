/*
 * Builds one Reputation for each faction element that carries a reputation attribute and adds it
 * to the handler's list; factions without that attribute are skipped.
 */
package com.syratec.android.wow.reputation;

import com.syratec.android.common.xmlview.AbstractItemSaxHandler;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class ReputationSaxHandler extends AbstractItemSaxHandler<Reputation>
{
	@Override
    public void startElement(String name, AttributeList atts) throws SAXException
    {
		super.startElement(name, atts);
		if (name.equals("faction"))
        {
			String attRep=atts.getValue("reputation");
			if (attRep!=null)
			{
				String attName=atts.getValue("name");
				// A non-numeric reputation makes parseInt throw NumberFormatException.
				Reputation rep = new Reputation(attName, Integer.parseInt(attRep)); 
				addToList(rep);
			}
      	}
    }
}
