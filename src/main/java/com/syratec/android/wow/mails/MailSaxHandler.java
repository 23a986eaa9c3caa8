/*
 * Turns each message element of a mail XML feed into a MailItem built from its attributes. It
 * collects the element's text as the mail content and hands each finished item to addToList.
 */
package com.syratec.android.wow.mails;

import com.syratec.android.common.xmlview.AbstractItemSaxHandler;

import java.util.Calendar;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public class MailSaxHandler extends AbstractItemSaxHandler<MailItem> {

	MailItem current;
	StringBuffer buffer;

	@Override
	public void startElement(String name, AttributeList attributes)
			throws SAXException {
		super.startElement(name, attributes);
		if (name.equals("message")) {
			current = createItem(attributes);
			buffer = new StringBuffer();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (buffer != null) {
			buffer.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String name) throws SAXException {
		super.endElement(name);
		// Any closing tag while a message is open completes it, so the content is the text read up
		// to that first end tag.
		if (current != null) {
			current.setContent(buffer.toString());
			addToList(current);
			buffer = null;
			current = null;
		}
	}

	private MailItem createItem(AttributeList attributes) {
		final MailItem item = new MailItem();
		// A missing or non-numeric id or date makes Long.parseLong throw NumberFormatException;
		// the date is epoch milliseconds.
		item.setId(Long.parseLong(attributes.getValue("id")));

		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(attributes.getValue("date")));
		item.setDate(cal);

		item.setFrom(attributes.getValue("from"));
		item.setDest(attributes.getValue("dest"));
		item.setObject(attributes.getValue("object"));
		item.setType(attributes.getValue("type"));

		// Only "true", in any case, gives true, so a missing read or isUrl attribute means false.
		item.setRead(Boolean.parseBoolean(attributes.getValue("read")));

		item.setAction(attributes.getValue("action"));
		item.setUrl(Boolean.parseBoolean(attributes.getValue("isUrl")));

		return item;
	}
}
