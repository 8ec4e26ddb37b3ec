/*
 * Expands each token longer than one character into its single characters, followed by the token
 * itself. Each character becomes a type "1" token with position increment 0 and offsets counted
 * from the token's start. buff holds the token being split and offset the index of its next
 * character.
 */
package com.torrobex.seg.result;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;

public final class SingleFilter extends TokenFilter {

	public SingleFilter(org.apache.lucene.analysis.TokenStream in) {
		super(in);
	}

	private Token buff = null;

	private int offset = 0;

	private static String tokenType = "1";

	public final Token next() throws IOException {
		if (buff != null) {
			Token token;
			// Once every character is out, the original is returned; e.g. "abc" at 10 yields "a"
			// 10..11, "b" 11..12, "c" 12..13, then "abc".
			if (offset == buff.termText().length()) {
				token = buff;
				buff = null;
				return token;
			}
			token = new Token(buff.termText().substring(offset, 1 + offset),
					buff.startOffset() + offset, buff.startOffset() + offset + 1,
					tokenType);
			token.setPositionIncrement(0);
			offset++;
			return token;
		}
		Token t = input.next();
		if (t == null)
		{
			return null;
		}
		if (t.termText().length() > 1) {
			buff = t;
			offset = 0;
			Token token = new Token(buff.termText().substring(offset, 1 + offset),
					buff.startOffset() + offset, buff.startOffset() + offset + 1,
					tokenType);
			token.setPositionIncrement(0);
			offset++;
			return token;
		}
		return t;
	}

}
