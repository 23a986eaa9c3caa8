/*
 * Decodes HTML entities in a string: named ones through a map built once at class load from two
 * tables, numeric ones in decimal or hex by parsing. unhtmlentities scans for each '&', passes the
 * text up to the next ';' to decode, and copies unknown or malformed entities unchanged.
 */
package com.syratec.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodage des entites HTML (nommees et numeriques).
 */
public class HTMLEntities {

	/**
	 * Entites Latin-1, dans l'ordre des codes 160 a 255.
	 */
	private static final String[] LATIN1 = { "nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect",
			"uml", "copy", "ordf", "laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute",
			"micro", "para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
			"Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave", "Eacute", "Ecirc",
			"Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve", "Oacute", "Ocirc", "Otilde",
			"Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml", "Yacute", "THORN", "szlig", "agrave",
			"aacute", "acirc", "atilde", "auml", "aring", "aelig", "ccedil", "egrave", "eacute", "ecirc", "euml",
			"igrave", "iacute", "icirc", "iuml", "eth", "ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml",
			"divide", "oslash", "ugrave", "uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };

	private static final Object[] OTHERS = { "quot", 34, "amp", 38, "apos", 39, "lt", 60, "gt", 62, "OElig", 338,
			"oelig", 339, "Scaron", 352, "scaron", 353, "Yuml", 376, "ndash", 8211, "mdash", 8212, "lsquo", 8216,
			"rsquo", 8217, "sbquo", 8218, "ldquo", 8220, "rdquo", 8221, "bdquo", 8222, "bull", 8226, "hellip", 8230,
			"euro", 8364, "trade", 8482 };

	private static final Map<String, Integer> ENTITIES = new HashMap<String, Integer>();
	static {
		for (int i = 0; i < LATIN1.length; i++) {
			// The code follows from position: "eacute" sits at index 73, so it maps to 160 + 73 =
			// 233.
			ENTITIES.put(LATIN1[i], 160 + i);
		}
		for (int i = 0; i < OTHERS.length; i += 2) {
			// OTHERS alternates name and code, so it must keep an even length and that order, or
			// the casts throw ClassCastException.
			ENTITIES.put((String) OTHERS[i], (Integer) OTHERS[i + 1]);
		}
	}

	/**
	 * Remplace &amp;nom; , &amp;#NNN; et &amp;#xHH; par leur caractere. Une entite inconnue reste telle quelle.
	 * 
	 * @return null si s est null
	 */
	public static String unhtmlentities(String s) {
		if (s == null) {
			return null;
		}
		int amp = s.indexOf('&');
		if (amp < 0) {
			// With no '&' there is nothing to decode, so the input itself is returned without
			// building a copy.
			return s;
		}
		StringBuilder out = new StringBuilder(s.length());
		int from = 0;
		while (amp >= 0) {
			out.append(s, from, amp);
			int semi = s.indexOf(';', amp + 1);
			// The name must be non-empty and at most 9 characters (semi - amp <= 10); a ';'
			// farther away leaves the '&' as plain text.
			Integer code = semi > amp + 1 && semi - amp <= 10 ? decode(s.substring(amp + 1, semi)) : null;
			if (code != null) {
				out.appendCodePoint(code);
				// Scanning resumes after the ';' and never rescans decoded output, so "&amp;lt;"
				// yields "&lt;", not "<".
				from = semi + 1;
			} else {
				out.append('&');
				// Only the '&' is consumed, so a following '&' is still examined, as in "&&amp;",
				// which gives "&&".
				from = amp + 1;
			}
			amp = s.indexOf('&', from);
		}
		out.append(s, from, s.length());
		return out.toString();
	}

	/**
	 * Code du caractere de l'entite (sans & ni ;), null si inconnue.
	 */
	private static Integer decode(String entity) {
		if (entity.charAt(0) != '#') {
			return ENTITIES.get(entity);
		}
		try {
			int code;
			if (entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')) {
				code = Integer.parseInt(entity.substring(2), 16);
			} else {
				code = Integer.parseInt(entity.substring(1));
			}
			// "#", "#x", a non-number or one too large for int fails parseInt; a negative or
			// out-of-range code fails isValidCodePoint; all of these give null.
			return Character.isValidCodePoint(code) ? code : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
