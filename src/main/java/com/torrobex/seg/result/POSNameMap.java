package com.torrobex.seg.result;

import java.util.HashSet;

/**
 * Part-of-speech names and their codes. A code packs the name's letters as (first << 8) +
 * second, so "nr" is 28274 and "n" is 28160.
 */
public class POSNameMap {

	private static final HashSet<String> NAMES = new HashSet<String>();

	static {
		String[] names = { "a", "ad", "ag", "an", "b", "bg", "c", "d", "dg", "e", "f", "g", "h",
				"i", "j", "k", "l", "m", "mg", "n", "ng", "nr", "ns", "nt", "nx", "nz", "o", "p",
				"q", "r", "rg", "s", "t", "tg", "u", "ug", "v", "vd", "vg", "vn", "w", "x", "y",
				"yg", "z" };
		for (String name : names) {
			NAMES.add(name);
		}
	}

	/**
	 * @return the name of the code, or "" for a code with no name, such as 0 or the sentence's
	 *         begin and end marks
	 */
	public static String get(short code) {
		String name = String.valueOf((char) ((code >> 8) & 0xff));
		if ((code & 0xff) != 0) {
			name += (char) (code & 0xff);
		}
		return NAMES.contains(name) ? name : "";
	}

	/**
	 * @return the code of the name, or -1 when the name is not supported
	 */
	public static short getPOSCode(String name) {
		if (name == null || !NAMES.contains(name)) {
			return -1;
		}
		return (short) ((name.charAt(0) << 8) + (name.length() > 1 ? name.charAt(1) : 0));
	}
}
