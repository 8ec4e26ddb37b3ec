/*
 * Carries one chunk of text with the markers around it; CnTokenizer sets head and tail to the
 * neighbouring separator or to the SENTENCE_BEGIN and SENTENCE_END constants.
 */
package com.torrobex.seg.result;

public class SubSentence {

	public String head = "";

	public String sentence;

	public String tail = "";

	public static final String SENTENCE_BEGIN = "\u59cb??\u59cb";

	public static final String SENTENCE_END = "\u672b??\u672b";

	@Override
	public String toString() {
		return "head:" + head + " tail:" + tail + " sentence:\'" + sentence +
				'\'';
	}
}
