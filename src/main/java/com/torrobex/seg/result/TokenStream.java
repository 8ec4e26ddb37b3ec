package com.torrobex.seg.result;

import java.util.ArrayList;

import org.apache.lucene.analysis.Token;

/**
 * The candidate tokens of one sub-sentence, in the order they were set.
 */
public class TokenStream {

	ArrayList<Token> tokens = new ArrayList<Token>();

	/**
	 * Records word, which spans [start, end), typed with the name of pos.
	 */
	public void setElement(int start, int end, short pos, String word) {
		tokens.add(new Token(word, start, end, POSNameMap.get(pos)));
	}
}
