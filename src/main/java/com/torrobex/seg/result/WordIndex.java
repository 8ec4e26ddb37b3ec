package com.torrobex.seg.result;

/**
 * A word and its offset.
 */
public interface WordIndex {

	String word();

	int index();
}
