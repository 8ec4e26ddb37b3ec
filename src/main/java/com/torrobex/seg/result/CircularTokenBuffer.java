package com.torrobex.seg.result;

import java.util.ArrayDeque;

import org.apache.lucene.analysis.Token;

/**
 * First-in first-out buffer of tokens.
 */
public class CircularTokenBuffer {

	private ArrayDeque<Token> tokens = new ArrayDeque<Token>();

	public void write(Token token) {
		tokens.addLast(token);
	}

	/**
	 * Appends the tokens of the stream in their order.
	 */
	public void write(TokenStream stream) {
		tokens.addAll(stream.tokens);
	}

	/**
	 * @return the first token, or null when the buffer is empty
	 */
	public Token read() {
		return tokens.pollFirst();
	}

	public void clear() {
		tokens.clear();
	}
}
