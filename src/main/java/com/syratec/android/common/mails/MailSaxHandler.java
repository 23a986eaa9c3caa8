/*
 * SAX handler that turns each message element into a MailItem. On the start tag, the attributes
 * become item fields. Character data that follows is collected as the mail content, and the item
 * is added to the result list at the next end tag. It uses the older AttributeList callback
 * signatures.
 */
package com.syratec.android.common.mails;

import com.syratec.android.common.xmlview.AbstractItemSaxHandler;

import java.util.Calendar;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class MailSaxHandler extends AbstractItemSaxHandler<MailItem>
{
	MailItem current;
	StringBuffer buffer;

	@Override
	public void startElement(String name, AttributeList attributes) throws SAXException
	{
		super.startElement(name, attributes);
		if (name.equals("message"))
		{
			// A new message start replaces any item still being built.
			current = createItem(attributes);
			buffer = new StringBuffer();
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException
	{
		// Text outside a message is dropped because buffer is null there.
		if (buffer != null)
		{
			buffer.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String name) throws SAXException
	{
		super.endElement(name);
		// The first end tag after a message start closes the item, whatever its name.
		if (current != null)
		{
			current.setContent(buffer.toString());
			addToList(current);

			buffer = null;
			current = null;
		}
	}

	private MailItem createItem(AttributeList attributes)
	{
		MailItem item = new MailItem();
		// id and date must be present and numeric or parseLong throws; date is read as epoch
		// milliseconds.
		item.setId(Long.parseLong(attributes.getValue("id")));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(attributes.getValue("date")));
		item.setDate(cal);
		item.setFrom(attributes.getValue("from"));
		item.setDest(attributes.getValue("dest"));
		item.setObject(attributes.getValue("object"));
		item.setType(attributes.getValue("type"));
		// parseBoolean gives false for a missing attribute or any text other than "true", ignoring
		// case.
		item.setRead(Boolean.parseBoolean(attributes.getValue("read")));
		item.setAction(attributes.getValue("action"));
		item.setUrl(Boolean.parseBoolean(attributes.getValue("isUrl")));
		return item;
	}
}
