/*
 * Adds a shortened copy after certain tokens from the wrapped stream. An "ns" token whose text
 * ends in a listed ending, or a "t" token ending in "年", is followed by a token with that ending
 * cut off. The copy keeps the start offset and type, takes an end offset reduced by the cut
 * length, and has position increment 0. The pending copy waits in buff and is returned by the next
 * call before any new token is read.
 */
package com.torrobex.seg.result;

import com.torrobex.seg.utility.AVLTree;
import com.torrobex.seg.utility.AVLTreeS;
import com.torrobex.seg.utility.Utility;

import java.io.IOException;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;

public final class PlaceFilter extends TokenFilter {


	private static String[] postfix2 = {"\u534a\u5c9b", "\u8349\u539f", "\u5927\u5824", "\u5927\u575d", "\u5927\u6865",
			"\u5730\u533a", "\u516c\u56fd", "\u5e1d\u56fd", "\u738b\u56fd", "\u8054\u90a6", "\u6e2f\u53e3",
			"\u9ad8\u539f", "\u516c\u8def", "\u516c\u56ed", "\u8c37\u5730", "\u5e7f\u573a", "\u56fd\u9053",
			"\u6d77\u5ce1", "\u5ce1\u8c37", "\u80e1\u540c", "\u673a\u573a", "\u7801\u5934", "\u7164\u77ff",
			"\u7267\u573a", "\u519c\u573a", "\u76c6\u5730", "\u5e73\u539f", "\u4e18\u9675", "\u7fa4\u5c9b",
			"\u6c99\u6f20", "\u6c99\u6d32", "\u5c71\u8109", "\u5c71\u4e18", "\u6c34\u5e93", "\u96a7\u9053",
			"\u7279\u533a", "\u94c1\u8def", "\u65b0\u6751", "\u96ea\u5cf0", "\u76d0\u573a", "\u76d0\u6e56",
			"\u6e14\u573a", "\u653f\u5e9c", "\u516c\u53f8", "\u5927\u697c", "\u5927\u53a6", "\u653f\u534f",
			"\u9152\u5bb6", "\u4e2d\u5fc3", "\u5546\u573a", "\u5bbe\u9986"};

	/**
	 * Two-character endings, checked by PostfixSplit only for words of four or more characters.
	 */
	private static final AVLTreeS POSTFIX_MUTIPLE2 = Utility.loadSet(postfix2);

	private static String[] postfix3 = {"\u5927\u516c\u56fd", "\u76f4\u8f96\u5e02", "\u81ea\u6cbb\u533a",
			"\u81ea\u6cbb\u53bf", "\u81ea\u6cbb\u5dde", "\u5408\u4f17\u56fd", "\u9149\u957f\u56fd",
			"\u6559\u7687\u56fd", "\u82cf\u4e39\u56fd", "\u5171\u548c\u56fd"};

	/**
	 * Three-character endings, checked only for words of five or more characters.
	 */
	private static final AVLTreeS POSTFIX_MUTIPLE3 = Utility.loadSet(postfix3);

	/**
	 * Single-character endings, the last test in PostfixSplit.
	 */
	private static final AVLTree POSTFIX_SINGLE = Utility.loadSet("\u90a6\u5821\u57ce\u6c60\u9053\u5824\u5e97\u6d1e\u6e21\u5cf0\u5e9c\u6e2f\u9601\u5bab\u6c9f\u56fd\u6d77\u6cb3\u6e56\u6c5f\u7901\u89d2\u8857\u4e95\u90e1\u5751\u77ff\u91cc\u5cad\u697c\u8def\u95e8\u76df\u5e99\u5f04\u724c\u94fa\u65d7\u6865\u533a\u6e20\u6cc9\u5c71\u7701\u5e02\u6c34\u5854\u53f0\u575b\u5802\u5385\u4ead\u5c6f\u6e7e\u5c4b\u6eaa\u5ce1\u53bf\u4e61\u5df7\u6d0b\u7a91\u5c7f\u56ed\u82d1\u9662\u9547\u5dde\u5eb5\u5382\u5385\u5ba4\u5c40\u5904\u4f1a\u9662\u5e97\u793e\u961f\u7ad9\u884c\u6240\u6821\u56e2\u79d1\u573a\u53f8\u7ec4\u77ff\u5ead\u70b9\u57ce\u5e93\u53f0\u529e");

	public PlaceFilter(org.apache.lucene.analysis.TokenStream in) {
		super(in);
	}

	private Token buff = null;

	public final Token next() throws IOException {
		if (buff != null) {
			Token token = buff;
			buff = null;
			return token;
		}
		Token t = input.next();
		if (t == null)
		{
			return null;
		}
		// Only "ns" and "t" tokens can produce a copy; any other type passes through unchanged.
		if (t.type().equals("ns")) {
			int suffixLen = PostfixSplit(t.termText());
			if (suffixLen > 0) {
				// E.g. a five-character token at 10..15 with a two-character ending gives a
				// three-character copy at 10..13.
				buff = new Token(t.termText().substring(0, t.termText().length() - suffixLen),
						t.startOffset(), t.endOffset() - suffixLen, "ns");
				buff.setPositionIncrement(0);
			}
		} else if (t.type().equals("t")) {
			if (t.termText().endsWith("年")) {
				int suffixLen = 1;
				buff = new Token(t.termText().substring(0, t.termText().length() - suffixLen),
						t.startOffset(), t.endOffset() - suffixLen, "t");
				buff.setPositionIncrement(0);
			}
		}
		return t;
	}

	/**
	 * Returns how many trailing characters form a listed ending, trying three, then two, then one,
	 * so the longest listed match wins. Each length needs at least two characters left before it,
	 * so words under three characters always give 0.
	 */
	private static int PostfixSplit(String sWord)
	{
		int index = sWord.length() - 1;
		if (index < 2) {
			return 0;
		} else if (index > 3 && POSTFIX_MUTIPLE3.find(sWord.substring(index - 2))) {
			return 3;
		} else if (index > 2 && POSTFIX_MUTIPLE2.find(sWord.substring(index - 1))) {
			return 2;
		} else if (POSTFIX_SINGLE.find(sWord.charAt(index))) {
			return 1;
		}
		return 0;
	}
}
