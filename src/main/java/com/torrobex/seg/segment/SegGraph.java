package com.torrobex.seg.segment;

import com.torrobex.seg.utility.Utility;

import java.util.ArrayList;

/**
 * The atoms of one sub-sentence: atom[0] is its head, then one Chinese character each, one run of
 * digits or one run of Latin letters, and last its tail.
 */
public class SegGraph {
	public String[] atom;

	public SegGraph(String head, String sentence, String tail) {
		ArrayList<String> atoms = new ArrayList<String>();
		atoms.add(head);
		int start = 0;
		while (start < sentence.length()) {
			int type = Utility.charType(sentence.charAt(start));
			int end = start + 1;
			if (type == Utility.CT_NUM || type == Utility.CT_LETTER) {
				while (end < sentence.length() && Utility.charType(sentence.charAt(end)) == type) {
					end++;
				}
			}
			atoms.add(sentence.substring(start, end));
			start = end;
		}
		atoms.add(tail);
		atom = atoms.toArray(new String[atoms.size()]);
	}
}
