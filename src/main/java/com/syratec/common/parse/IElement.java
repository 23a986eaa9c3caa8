/*
 * Search view of a parsed element: its name, attribute lookup, and lookup of direct children by
 * name, rank or attribute value, or all matches.
 */
package com.syratec.common.parse;

public interface IElement extends INode {

	public abstract String getName();

	public abstract String attribute(String name);

	public abstract IElement get(String string);

	public abstract IElement get(String string, int rank);

	public abstract IElement get(String attr, String v, String string2);

	public abstract IElement[] getNodeList(String string);

}
