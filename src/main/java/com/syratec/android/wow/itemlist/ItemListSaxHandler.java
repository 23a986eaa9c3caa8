/*
 * Turns the search XML into Item objects for an ItemList. Each item element starts a new Item
 * holding all its attributes. A filter element inside an item adds one name/value pair and an
 * optional areaName. A filter element outside any item sets the list's type or subtype. The item's
 * end tag adds the item to the list. A cancel flag makes the next start tag throw a SAXException
 * whose message the loader recognises.
 */
package com.syratec.android.wow.itemlist;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

public class ItemListSaxHandler extends HandlerBase {

	/** Armory common parameters */
	private static final String XML_FILTER_ELEMENT = "filter";
	private static final String XML_FILTER_NAME = "name";
	private static final String XML_FILTER_VALUE = "value";
	private static final String XML_ITEM_ELEMENT = "item";
	public static final String CANCEL = "Cancel";
	public static final String XML_AREANAME = "areaName";

	private ItemList itemList;
	private Item newItem = null;
	private boolean cancelled = false;

	public void cancel() {
		cancelled = true;
	}

	/** Processes each element of the XML page. */
	public void startElement(String name, AttributeList attributes)
			throws SAXException {
		// Cancellation is checked only when an element starts, so a parse stops at the next tag.
		if (cancelled) {
			throw new SAXException(CANCEL);
		}
		if (name.equals(XML_ITEM_ELEMENT)) {
			newItem = new Item();
			for (int i = 0, c = attributes.getLength(); i < c; i++) {
				String attName = attributes.getName(i);
				String attValue = attributes.getValue(i);
				newItem.set(attName, attValue);
			}
		}
		if (name.equals(XML_FILTER_ELEMENT)&&newItem!=null) {
			newItem.set(attributes.getValue(XML_FILTER_NAME),
					attributes.getValue(XML_FILTER_VALUE));
			final String areaName = attributes.getValue(XML_AREANAME);
			if(areaName!=null){
				newItem.set(XML_AREANAME, areaName);
			}
		}
		// newItem is null only outside an item element, so these filters describe the whole
		// search.
		if (name.equals(XML_FILTER_ELEMENT)&&newItem==null) {
			if(attributes.getValue(XML_FILTER_NAME).equals("selType")){
				itemList.setItemType(attributes.getValue(XML_FILTER_VALUE));
			}
			if(attributes.getValue(XML_FILTER_NAME).equals("selSubTp")){
				itemList.setItemSubType(attributes.getValue(XML_FILTER_VALUE));
			}
		}

	}

	/** Processes the end of each XML element. */
	public void endElement(String name) throws SAXException {
		if (name.equals(XML_ITEM_ELEMENT)) {
			itemList.add(newItem);
			// Clearing newItem makes later filters count as list-level again.
			newItem = null;
		}
	}

	public ItemList getItemList() {
		return itemList;
	}

	public void setItemList(ItemList charList) {
		this.itemList = charList;
	}

}
