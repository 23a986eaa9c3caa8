/*
 * Static text helpers that cut a string around marker substrings and pull a delimited block out of
 * a line reader. between chains after and then before, and getBlock uses both to trim its first
 * and last lines.
 */
package com.syratec.common;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.Scanner;

public final class StringUtils {

	/**
	 * Returns null if either marker is missing. For example, between("a[b]c", "[", "]") first gets
	 * "b]c" from after, then "b" from before; only the first occurrence of each marker counts.
	 */
	public static final String between(String source, String start, String end) {
		final String after = after(source, start);
		return after == null ? null : before(after, end);
	}

	public static final String after(String source, String start) {
		return !source.contains(start) ? null
				: source.substring(source.indexOf(start) + start.length());
	}

	public static final String before(String source, String end) {
		return !source.contains(end) ? null : source.substring(0,
				source.indexOf(end));
	}

	/**
	 * Keeps the last count characters, so endOf("hello", 3) gives "llo"; a count larger than the
	 * length makes substring throw.
	 */
	public static final String endOf(String source, int count) {
		return source.substring(source.length() - count, source.length());
	}

	public static StringBuffer getBlock(BufferedReader br, String enter,
			String exit) throws IOException {
		String line;
		do {
			line = br.readLine();
			if (line == null) {
				throw new EOFException();
			}
		} while (!line.contains(enter));
		line = after(line, enter);
		// When the exit marker is on the same line as the enter marker, the buffer starts empty
		// and the text between them is added at the final append. readLine strips line ends, so
		// joined lines have no separators between them.
		final StringBuffer result = new StringBuffer(line.contains(exit) ? "" : line);
		if (!line.contains(exit)) {
			line = br.readLine();
			while (line != null && !line.contains(exit)) {
				result.append(line);
				line = br.readLine();
			}
			if (line == null) {
				throw new EOFException();
			}
		}
		result.append(before(line, exit));
		return result;
	}

	/**
	 * Reads the whole stream into a String, using a Scanner delimited by the
	 * beginning of input. An empty stream gives an empty String.
	 */
	public static final String convertStreamToString(InputStream is) {
		String result = "";
		try {
			result = new Scanner(is).useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {
		}
		return result;
	}

}
