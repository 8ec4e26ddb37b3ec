/*
 * Tests CnTokenizer by rendering each token stream as "term/type" text and comparing it with an
 * expected string. Some tests chain PlaceFilter or SingleFilter onto the tokenizer. Others flip
 * the static flags makeTag, segName and segSZ, or delete a DicCore entry. Those flags and the
 * dictionary are shared by every later tokenizer, so each test restores them in a finally block,
 * with InsideTrial.reLoad after a dictionary edit.
 */
package com.torrobex.seg.result;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torrobex.seg.InsideTrial;
import com.torrobex.seg.utility.DicCore;

import java.io.IOException;
import java.io.StringReader;

import org.apache.lucene.analysis.Token;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CnTokenizerTest {

	/**
	 * The sample mixes an Arabic-numeral year, a Chinese-numeral year, names, places,
	 * organisations, punctuation, a space and a Latin word, so one run covers each type the first
	 * test expects.
	 */
	static final String SAMPLE = "1998年，王小明在海淀区的华星公司工作。他看过书，也见过克林顿。国安队赢得足协杯！一九九八年 IBM";

	@BeforeAll
	static void load() {
		InsideTrial.load();
	}

	/** term/type, with ^ after a token stacked on the one before (position increment 0). */
	static String tokens(org.apache.lucene.analysis.TokenStream stream) throws IOException {
		StringBuilder out = new StringBuilder();
		// Tokens are read until next() returns null; a stacked token such as 看书 in "他看过书" renders
		// as "看书/v^".
		for (Token t = stream.next(); t != null; t = stream.next()) {
			out.append(out.length() == 0 ? "" : " ").append(t.termText()).append('/').append(t.type())
					.append(t.getPositionIncrement() == 0 ? "^" : "");
		}
		return out.toString();
	}

	static String tokens(String text) throws IOException {
		return tokens(new CnTokenizer(new StringReader(text)));
	}

	@Test
	void sampleGivesWordsNamesAndTags() throws IOException {
		// 看书 is stacked on 看 and joins the verb and noun across 过. The space in the text becomes
		// its own " /w" token, hence the two spaces before IBM.
		assertEquals("1998年/t ，/w 王/nr 小明/nr 在/p 海淀/ns 区/ns 的/u 华星公司/nz 工作/vn 。/w "
				+ "他/r 看/v 看书/v^ 过/u 书/n ，/w 也/d 见/v 过/u 克林顿/nr 。/w "
				+ "国安队/nt 赢得/v 足协杯/nz ！/w 一九九八年/t  /w IBM/nx", tokens(SAMPLE));
	}

	@Test
	void offsetsFollowTheText() throws IOException {
		CnTokenizer tokenizer = new CnTokenizer(new StringReader(SAMPLE));
		for (Token t = tokenizer.next(); t != null; t = tokenizer.next()) {
			// 看书 has no contiguous text of its own, so its offsets cover all of 看过书; every other
			// token's offsets must select exactly its term.
			assertEquals(t.termText().equals("看书") ? "看过书" : t.termText(),
					SAMPLE.substring(t.startOffset(), t.endOffset()));
		}
	}

	@Test
	void withoutTagsWordTypesAreEmpty() throws IOException {
		// makeTag is static, so it is reset in finally; otherwise later tests would get empty
		// types. Punctuation still keeps w here.
		CnTokenizer.makeTag = false;
		try {
			assertEquals("1998年/ ，/w 王/ 小明/ 在/ 海淀/ 区/ 的/ 华星公司/ 工作/ 。/w 他/ 看/ 看书/^ 过/ 书/",
					tokens("1998年，王小明在海淀区的华星公司工作。他看过书"));
		} finally {
			CnTokenizer.makeTag = true;
		}
	}

	@Test
	void namesAndPlacesStayWholeWhenNotSplit() throws IOException {
		// Turning off both splits keeps 王小明 and 海淀区 as single tokens; the flags are restored for
		// later tests.
		CnTokenizer.segName = false;
		CnTokenizer.segSZ = false;
		try {
			assertEquals("王小明/nr 在/p 海淀区/ns", tokens("王小明在海淀区"));
		} finally {
			CnTokenizer.segName = true;
			CnTokenizer.segSZ = true;
		}
	}

	@Test
	void placeFilterAddsPlaceWithoutSuffixAndYearWithoutNian() throws IOException {
		// PlaceFilter adds a token with increment 0 after a place or year: 海淀 after 海淀区, and 1998
		// after 1998年.
		CnTokenizer.segSZ = false;
		try {
			assertEquals("1998年/t 1998/t^ ，/w 王/nr 小明/nr 在/p 海淀区/ns 海淀/ns^",
					tokens(new PlaceFilter(new CnTokenizer(new StringReader("1998年，王小明在海淀区")))));
		} finally {
			CnTokenizer.segSZ = true;
		}
	}

	@Test
	void singleFilterPutsEachCharacterBeforeItsWord() throws IOException {
		SingleFilter filter = new SingleFilter(new CnTokenizer(new StringReader("我爱北京")));
		String out = "";
		for (Token t = filter.next(); t != null; t = filter.next()) {
			// Type and start offset run together, so "北/12-3" is type 1 with offsets 2 to 3.
			// One-character words pass through once, while 北京 is preceded by each of its
			// characters.
			out += t.termText() + "/" + t.type() + t.startOffset() + "-" + t.endOffset() + " ";
		}
		assertEquals("我/r0-1 爱/v1-2 北/12-3 京/13-4 北京/ns2-4 ", out);
	}

	@Test
	void characterNoDictionaryHoldsFallsBackToOverlappingCandidates() throws IOException {
		// 龘 has no dictionary entry and gets an empty type; after it, 北, 北京 and 京 all appear as
		// overlapping candidates.
		assertEquals("龘/ 我/r 爱/v 北/f 北京/ns 京/j", tokens("龘我爱北京"));
	}

	@Test
	void fallbackTakesAWordWithNoTagLeftAsNoMatch() throws Exception {
		// With 北京 deleted the text has no multi-character word; reLoad in finally restores the
		// dictionary.
		DicCore.getInstance().delItem("北京", "ns");
		try {
			String text = "龘我爱北京。他看书";
			assertEquals("龘/ 我/r 爱/v 北/f 京/j 。/w 他/r 看/v 书/n", tokens(text));
			CnTokenizer tokenizer = new CnTokenizer(new StringReader(text));
			// Every token is one character here, so the n-th token must span n to n+1; start
			// advances once per token.
			int start = 0;
			for (Token t = tokenizer.next(); t != null; t = tokenizer.next(), start++) {
				assertEquals(start + "-" + (start + 1), t.startOffset() + "-" + t.endOffset());
			}
		} finally {
			InsideTrial.reLoad();
		}
	}

	@Test
	void bigramCountsDecideTheSegmentation() throws IOException {
		// by frequency alone 研究生/命 would win
		assertEquals("研究/vn 生命/n", tokens("研究生命"));
	}

	@Test
	void placeRecognitionRunsOnlyWhenTheChainIsNotGoodEnough() throws IOException {
		// With segSZ off, 海淀区 stays whole, which makes it visible whether place recognition joined
		// 北京市.
		CnTokenizer.segSZ = false;
		try {
			assertEquals("在/p 海淀区/ns", tokens("在海淀区"));
			// a chain of dictionary words is good enough: the place tagger would find 北京市
			assertEquals("我/r 爱/v 北京/ns 市/n", tokens("我爱北京市"));
		} finally {
			CnTokenizer.segSZ = true;
		}
	}

	@Test
	void adjustJoinsSuffixesAndNumeralYears() throws IOException {
		// Commas are stripped so only the joined words remain: each Chinese-numeral year becomes
		// one t token, while 三年 stays a numeral plus a measure word.
		assertEquals("华裔/n 二零零八年/t 二零一一年/t 三/m 年/q", tokens("华裔，二零零八年，二零一一年，三年")
				.replace(" ，/w", ""));
	}

	@Test
	void guoWithoutOneCharacterNounAddsNoVerb() throws IOException {
		// Unlike 看过书, a pronoun after 过 produces no stacked verb token.
		assertEquals("见/v 过/u 他/r", tokens("见过他"));
	}

	@Test
	void secondTokenizerOnTheThreadGivesOnlyItsOwnTokens() throws IOException {
		// This tokenizer is never read; the second one on the same thread must not emit its
		// tokens.
		new CnTokenizer(new StringReader("他看过书"));
		assertEquals("我/r 爱/v 北京/ns", tokens("我爱北京"));
	}
}
