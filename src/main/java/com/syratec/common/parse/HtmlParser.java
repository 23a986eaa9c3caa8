/*
 * Lenient HTML reader that builds a tree of elements, text and attributes with a three-state
 * machine. BeforeNextNodeState collects text up to '<'. OnElementStartState reads a tag name and
 * opens, closes or skips the tag. InsideNodeState reads attributes until '>'. Each state sets the
 * next state and returns null until the root element closes, and then the root is returned. Shared
 * fields hold the current state, the current node, whose parent chain serves as the stack of open
 * tags, and an end-of-input flag that parse checks. These fields belong to one parse, so readNode
 * creates a new parser on each call.
 */
package com.syratec.common.parse;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HtmlParser {
	private static final boolean CONTROL = false;
	private final State ON_ELEMENT_START_STATE = new OnElementStartState();
	private final State BEFORE_NEXT_NODE_STATE = new BeforeNextNodeState();
	private final State INSIDE_NODE_STATE = new InsideNodeState();
	private State state;
	/**
	 * One-character buffer reused by parseUntil so that String.contains can test each character
	 * against the separator list.
	 */
	private StringBuffer test = null;
	private Node currentNode;
	private boolean ended = false;

	private interface State {
		public Node parse(Reader is) throws IOException;
	}

	private class OnElementStartState implements State {

		@Override
		public Node parse(Reader is) throws IOException {
			final StringBuffer parsed = new StringBuffer();
			// The tag name ends at '/', whitespace or '>'; an empty name followed by '/' means a
			// closing tag.
			char separ = parseUntil(is, "/ \t\n>", parsed);
			final Node node;
			if (parsed.length() == 0 && separ == '/') {
				// </code>
				parseUntil(is, ">", parsed);
				((Element) currentNode).getName();
				final String closing = parsed.toString().trim();
				Node match = currentNode;
				// Walks up the open chain for a case-insensitive name match. For example, with
				// html>body>p open, "</body>" pops p, then the pop below leaves html current. With
				// no match nothing is popped here, so the pop below still closes the current
				// element.
				while (match != null
						&& !closing.equalsIgnoreCase(((Element) match).getName())) {
					match = match.getParent();
				}
				while (match != null && currentNode != match) {
					popElement();
				}

				// A failed pop means the closed element was the root, so it is returned and
				// parsing ends.
				if (!popElement()) {
					node = currentNode;
				} else {
					state = BEFORE_NEXT_NODE_STATE;
					node = null;
				}
			} else if (parsed.toString().startsWith("!")) {
				// <!-- comment --> or <!DOCTYPE ...>
				if (separ != '>') {
					// Skips to the next '>' so that declarations and comments add no node.
					parseUntil(is, '>');
				}
				state = BEFORE_NEXT_NODE_STATE;
				node = null;
			} else {
				pushElement(parsed.toString());
				parsed.setLength(0);
				// A self-closing tag such as "<br/>" is popped at once; if it was the root, the
				// root is returned.
				if (separ == '/') {
					separ = parseUntil(is, ">", parsed);
					if (!popElement()) {
						return currentNode;
					}
				}
				// now we should be cleared of heading and trailing spaces.
				if (separ == '>') {
					// after tag completion, quit directly.
					state = BEFORE_NEXT_NODE_STATE;
					node = null;
				} else {
					state = INSIDE_NODE_STATE;
					node = null;
				}
			}
			return node;
		}

	}

	private class InsideNodeState implements State {

		@Override
		public Node parse(Reader is) throws IOException {
			final Node node = null;
			final StringBuffer parsed = new StringBuffer();
			// Reads an attribute name up to '=', or stops at whitespace, '/' or '>'.
			char separ = parseUntil(is, " \t=/>", parsed);
			if ((separ == ' ' || separ == '\t')
					&& parsed.toString().trim().length() == 0) {
				// clean empty space and stay on this state
			} else if (separ == '=') {

				// attribute name
				final String attrName = parsed.toString();

				final StringBuffer content = new StringBuffer();
				char quote;
				// Skips whitespace between '=' and the value.
				do {
					quote = parseUntil(is, "\"' \t\n>", content);
				} while (content.length() == 0 && Character.isWhitespace(quote));
				// A quoted value runs to the matching quote, so a="x y" gives "x y". An unquoted
				// value stops at whitespace or '>', so a=x> gives "x" and moves on to text.
				if (content.length() == 0 && (quote == '\"' || quote == '\'')) {
					content.append(parseUntil(is, quote));
				} else if (quote == '>') {
					state = BEFORE_NEXT_NODE_STATE;
				}
				final String value = content.toString();
				currentNode.add(attrName, value);
			} else {
				// '/' or '>', or text ended by a space
				parsed.setLength(0);
				if (separ == '/') {
					separ = parseUntil(is, ">", parsed);
					if (!popElement()) {
						return currentNode;
					}
				}
				// now we should be cleared of heading and trailing spaces.
				if (separ == '>') {
					state = BEFORE_NEXT_NODE_STATE;
				} else {
					// Text ended by a space, such as a bare attribute name, is dropped and
					// attribute reading continues.
					state = INSIDE_NODE_STATE;
				}
			}
			return node;
		}

	}

	private class BeforeNextNodeState implements State {

		@Override
		public Node parse(Reader is) throws IOException {

			final StringBuffer parsed = new StringBuffer();
			// All text up to the next '<', whitespace included, becomes a data child of the
			// current element.
			parseUntil(is, "<", parsed);
			if (parsed.length() > 0) {
				currentNode.add(parsed.toString());
			}
			parsed.setLength(0);
			// if we need to create a new node
			state = ON_ELEMENT_START_STATE;

			return null;
		}

	}

	public static final IElement readNode(Reader is) throws IOException {
		return new HtmlParser().parse(is);
	}

	private final IElement parse(Reader is) throws IOException {
		// 1- initialization : searching for next node
		// browse until prolog ends.
		if (state == null) {
			// Everything before the first '<' is discarded.
			parseUntil(is, '<');
			state = ON_ELEMENT_START_STATE;
		}

		Node result;
		while ((result = state.parse(is)) == null) {
			// keep parsing until the root element is complete
			if (ended) {
				throw new EOFException("Unexpected end of HTML stream");
			}
		}

		return (IElement) result;
	}

	private CharSequence parseUntil(Reader is, char to) throws IOException {
		final StringBuffer buffer = new StringBuffer();
		int ichar;
		// Returns the text before the terminator, without the terminator; at end of input it sets
		// the shared flag and returns what was read.
		while ((ichar = is.read()) != to) {
			if (ichar < 0) {
				ended = true;
				break;
			}
			buffer.append((char) ichar);
		}
		return buffer;
	}

	private char parseUntil(Reader is, String list, StringBuffer buffer)
			throws IOException {
		int ichar = 0;

		if (test == null) {
			test = new StringBuffer(1);
			test.append(" ");
		}

		// Returns the separator found, or 0 at end of input, which matches no separator checked by
		// the states.
		while ((ichar = is.read()) > -1) {
			test.setCharAt(0, (char) ichar);
			if (list.contains(test)) {
				break;
			} else {
				buffer.append((char) ichar);
			}
		}
		if (ichar < 0) {
			ended = true;
		}
		return ichar >= 0 ? (char) ichar : 0;
	}

	private void pushElement(String name) {
		final Node newNode = new Element(name);
		// The first element pushed has no parent and so becomes the root.
		if (currentNode != null) {
			currentNode.add(newNode);
		}
		// element to set for further adding.
		currentNode = newNode;
	}

	/**
	 * pops and sets the new node to be added.
	 * 
	 * @return false when the current node has no parent to pop to
	 */
	private boolean popElement() {
		final Node upNode = currentNode.getParent();
		final boolean result;
		if (upNode == null) {
			// nothing more to pop
			result = false;
		} else {
			currentNode = upNode;
			result = true;
		}
		return result;
	}

	private static abstract class Node implements INode {
		protected Node parent = null;
		protected Map<String, String> attributes = new HashMap<String, String>();
		protected List<Node> nodes = new ArrayList<Node>();

		public void add(Node newNode) {
			nodes.add(newNode);
			newNode.parent = this;
		}

		/**
		 * A repeated attribute name keeps the last value.
		 */
		public void add(String name, String value) {
			attributes.put(name, value);
		}

		public void add(String data) {
			final Node node = new Data(data);
			nodes.add(node);
			node.parent = this;
		}

		public Node getParent() {
			return parent;
		}
	}

	private static class Data extends Node {
		private String value;

		public Data(String value) {
			this.value = value;
		}

		@Override
		public String getText() {
			return value;
		}

		@Override
		public String toString() {
			return "#DATA";
		}

		@Override
		public String getHtmlContent() {
			return value;
		}
	}

	private static class Element extends Node implements IElement {

		private String name;

		public Element(String s) {
			name = s;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String attribute(String name) {
			return attributes.get(name);
		}

		@Override
		public IElement get(String name, int rank) {
			// Rank is zero-based and counts only direct children with that exact, case-sensitive
			// name; for example, rank 1 on two td children gives the second, and rank 2 gives
			// null.
			int i = 0;
			IElement result = null;
			for (Node el : nodes) {
				if (el instanceof Element
						&& ((Element) el).getName().equals(name)) {
					if (i == rank) {
						result = (IElement) el;
						break;
					} else {
						i++;
					}
				}
			}
			return result;
		}

		@Override
		public IElement get(String name, String attribute, String is) {
			IElement result = null;
			// A null expected value always gives null; otherwise the first direct child whose
			// attribute equals it is returned.
			if (is != null) {
				for (Node el : nodes) {
					if (el instanceof Element
							&& ((Element) el).getName().equals(name)) {
						if (is.equals(((Element) el).attribute(attribute))) {
							result = (IElement) el;
							break;
						}
					}
				}
			}
			return result;
		}

		@Override
		public IElement[] getNodeList(String name) {
			final List<IElement> list = new ArrayList<IElement>();
			for (Node el : nodes) {
				if (el instanceof Element
						&& ((Element) el).getName().equals(name)) {
					list.add((Element) el);
				}
			}
			return list.toArray(new IElement[list.size()]);
		}

		@Override
		public String getText() {
			// Concatenates the text of all descendants in document order, without separators.
			final StringBuffer b = new StringBuffer();
			for (Node el : nodes) {
				b.append(el.getText());
			}
			return b.toString();
		}

		@Override
		public String toString() {
			return String.format("Node:<%s>", name);
		}

		@Override
		public IElement get(String name) {
			return get(name, 0);
		}

		@Override
		public String getHtmlContent() {
			// Rebuilds markup: attribute order follows the HashMap, values are not escaped, and
			// self-closed elements get an explicit closing tag.
			final StringBuilder b = new StringBuilder("<").append(getName());
			for (String attr : attributes.keySet()) {
				b.append(" ").append(attr).append("=\"")
						.append(attributes.get(attr)).append("\"");
			}
			b.append(">");
			for (Node node : nodes) {
				b.append(node.getHtmlContent());
			}
			b.append("</").append(getName()).append(">");
			return b.toString();
		}
	}

}
