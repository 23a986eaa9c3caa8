package com.syratec.common.parse;

/**
 * Interface representing a node. if this item is an element, the search
 * helpers are allowed.
 * 
 * 
 */
public interface INode {

	/**
	 * @return the textual data contained in this element and its children.
	 */
	String getText();

	/**
	 * @return exact html content.
	 */
	String getHtmlContent();

}
