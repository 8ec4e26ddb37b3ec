/*
 * Pairs a word's text with its start offset and exposes both through the WordIndex methods word()
 * and index().
 */
package com.torrobex.seg.result;

public class CnWord implements WordIndex {

	public String termText;

	public int startOffset;

	public CnWord(String text, int start)
	{
		termText = text;
		startOffset = start;
	}

	public String word() {
		return termText;
	}

	public int index() {
		return startOffset;
	}

}
