package com.syratec.android.wow.newslist;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * SAX handler that turns each event element into a News, with its attributes copied in and its
 * title text as its name. A title must sit inside an event, or endElement dereferences a null
 * newItem. Cancelling only takes effect at the next start tag.
 */
public class NewsListSaxHandler extends HandlerBase
{
	/** Exception thrown to signal we were cancelled */
	public static final String CANCEL = "Cancel";

	/** Name of the XML tag that contains a News */
	private final static String XML_EVENT_ELEMENT = "event";

	/** Name of the XML tag that contains a News's name */
	private final static String XML_TITLE_ELEMENT = "title";

	/** News list we fill in */
	private NewsList newsList;

	/** Buffer containing the text of the current title */
	private StringBuffer buffer;

	/** News we're currently working on */
	private News newItem = null;

	/** True if we should cancel parsing */
	private boolean cancelled = false;

	/**
	 * Cancel parsing.
	 */
	public void cancel()
	{
		// Read only by startElement. Parsing then ends with a SAXException whose message is
		// CANCEL, and items already added stay in the list.
		cancelled = true;
	}

	/**
	 * Handle a new element being parsed
	 * 
	 * @param name
	 *            Name of the new element
	 * @param attributes
	 *            New element's attributes
	 */
	public void startElement(String name, AttributeList attributes)
			throws SAXException
	{
		// Check if the parsing was cancelled
		if (cancelled)
			throw new SAXException(CANCEL);

		// Is this tag a News?
		if (name.equals(XML_EVENT_ELEMENT))
		{
			// Yes - prepare a new News
			newItem = new News();

			// Go through all of this tag's attributes
			int len = attributes.getLength();
			// Every attribute is passed on as-is; News.set decides which names it keeps.
			for (int i = 0; i < len; i++)
			{
				// ...and store each attribute
				newItem.set(attributes.getName(i), attributes.getValue(i));
			}
		}

		// Is this a name?
		if (name.equals(XML_TITLE_ELEMENT))
		{
			// ...and start capturing words!
			buffer = new StringBuffer();
		}
	}

	/**
	 * Handle chunks of characters from the XML body
	 * 
	 * @param ch
	 *            Array of characters
	 * @param start
	 *            Start of characters we are interested in in 'ch'
	 * @param length
	 *            Length of interesting characters in 'ch'
	 */
	public void characters(char ch[], int start, int length) throws SAXException
	{
		// If we're supposed to follow the sequence of characters...
		if (buffer != null)
		{
			// ...then append the chunk we can see...
			buffer.append(ch, start, length);
		}
	}

	/**
	 * Signals that we're done parsing that element
	 * 
	 * @param name
	 *            Name of the current element
	 */
	public void endElement(String name) throws SAXException
	{
		// if we're done with a name...
		if (name.equals(XML_TITLE_ELEMENT))
		{
			// ...then set the name of current News...
			newItem.setName(buffer.toString());

			// ...and reset the capture var
			buffer = null;
		}

		// If we're done with that News
		if (name.equals(XML_EVENT_ELEMENT))
		{
			// ...then add the current News to the news list...
			newsList.add(newItem);

			// ...and reset the current News
			newItem = null;
		}
	}

	/**
	 * Get all the News list data we found...
	 * 
	 * @return News lists data we could find
	 */
	public NewsList getItemList()
	{
		// Same object given to setItemList, filled in place; null if none was set.
		return newsList;
	}

	/**
	 * Set the News list collection we should fill in
	 */
	public void setItemList(NewsList charList)
	{
		// Must be called before parsing: the first closing event tag adds to this list and throws
		// NullPointerException if it is null.
		newsList = charList;
	}
}
