package com.torrobex.seg.segment;

/**
 * A word of a segmentation with its part of speech. For a dictionary word fee is its frequency;
 * for an unknown word that a recognizer placed, pos is negative and fee its possibility, a cost.
 */
public class WordResult {
	public String word;

	public short pos;

	public double fee;

	public WordResult(String word, short pos) {
		this.word = word;
		this.pos = pos;
	}

	public WordResult(String word, short pos, int freq) {
		this(word, pos);
		fee = freq;
	}

	public String toString() {
		return word + "/" + pos;
	}
}
