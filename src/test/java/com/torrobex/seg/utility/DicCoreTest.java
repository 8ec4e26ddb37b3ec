/*
 * Tests the in-memory DicCore and DicBigram dictionaries: adding and removing entries, and how
 * that changes CnTokenizer output. It also covers appending to dictionary files, whether under a
 * dic.dir system property or under a web application's classes directory, and rereading them with
 * InsideTrial.reLoad. After each test the property is cleared and the shipped dictionaries
 * reloaded, so no change leaks into the next test.
 */
package com.torrobex.seg.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.torrobex.seg.InsideTrial;
import com.torrobex.seg.result.CnTokenizer;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import javax.servlet.ServletContext;

import org.apache.lucene.analysis.Token;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DicCoreTest {

	/**
	 * Dictionary files are read and written as GBK.
	 */
	static final Charset GBK = Charset.forName("GBK");

	@TempDir
	Path dir;

	@BeforeAll
	static void load() {
		InsideTrial.load();
	}

	@AfterEach
	void backToTheShippedDictionaries() {
		// The property is cleared before reloading so that reLoad reads the shipped dictionaries,
		// not a temporary copy.
		System.clearProperty("dic.dir");
		InsideTrial.reLoad();
	}

	/**
	 * Builds a fresh tokenizer each time, so it sees the dictionary as it is at the call; terms
	 * are joined by single spaces.
	 */
	static String words(String text) {
		StringBuilder out = new StringBuilder();
		CnTokenizer tokenizer = new CnTokenizer(new StringReader(text));
		for (Token t = tokenizer.next(); t != null; t = tokenizer.next()) {
			out.append(t.termText()).append(' ');
		}
		return out.toString().trim();
	}

	static Path copyDictionaries(Path to) throws Exception {
		Files.createDirectories(to);
		// Path.of on the resource URI works only when the dictionaries are plain files, not inside
		// a jar.
		try (Stream<Path> files = Files.list(Path.of(DicCoreTest.class.getResource("/dic").toURI()))) {
			// The stream is adapted to Iterable so a for-each loop can copy each file, and
			// try-with-resources closes the listing.
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, to.resolve(file.getFileName().toString()));
			}
		}
		return to;
	}

	@Test
	void addedWordIsFoundAndDeletedWordIsGone() throws Exception {
		DicCore dic = DicCore.getInstance();
		// Before the word is added, 星海 splits into two characters.
		assertEquals("星 海", words("星海"));
		dic.addItem("星海", "ns", 100);
		assertTrue(dic.isExist("星海", "ns"));
		assertEquals(100, dic.getAllFreq("星海"));
		assertEquals("星海", words("星海"));
		dic.delItem("星海", "ns");
		assertFalse(dic.isExist("星海", "ns"));
		assertEquals("星 海", words("星海"));
	}

	@Test
	void unsupportedPosThrows() {
		DicCore dic = DicCore.getInstance();
		assertEquals("pos not supported",
				assertThrows(Exception.class, () -> dic.addItem("星海", "zz", 1)).getMessage());
		assertThrows(Exception.class, () -> dic.delItem("星海", "zz"));
		assertThrows(Exception.class, () -> dic.isExist("星海", "zz"));
	}

	@Test
	void withDicDirAddItemAppendsToTheFile() throws Exception {
		System.setProperty("dic.dir", copyDictionaries(dir).toString());
		DicCore.getInstance().addItem("星海", "ns", 100);
		// ns is stored as 28275, that is 'n'×256+'s' = 110×256+115, appended after a newline.
		assertTrue(Files.readString(dir.resolve("coreDict.txt"), GBK).endsWith("\n星海:28275:100"));
	}

	@Test
	void addFromAWebApplicationAppendsUnderItsClasses() throws Exception {
		Path classes = copyDictionaries(dir.resolve("WEB-INF/classes/dic"));
		ServletContext sc = mock(ServletContext.class);
		when(sc.getRealPath("/")).thenReturn(dir.toString());
		// This overload takes the numeric pos and writes under getRealPath("/") plus
		// WEB-INF/classes/dic, and also updates the in-memory entry.
		DicCore.getInstance().add(sc, "星海", 28275, 100);
		assertTrue(Files.readString(classes.resolve("coreDict.txt"), GBK).endsWith("\n星海:28275:100"));
		assertTrue(DicCore.getInstance().isExist("星海", "ns"));
	}

	@Test
	void reLoadReadsTheFilesAgainForNewTokenizers() throws Exception {
		// The trailing separator checks that a dic.dir ending in one still resolves the files.
		System.setProperty("dic.dir", copyDictionaries(dir).toString() + File.separator);
		Files.writeString(dir.resolve("coreDict.txt"), "\n星海:28275:100", GBK, StandardOpenOption.APPEND);
		// Bigram lines are "first@second:count"; both appends start with a newline so they form
		// new lines.
		Files.writeString(dir.resolve("BigramDict.txt"), "\n星海@末??末:7", GBK, StandardOpenOption.APPEND);
		// reLoad rereads both files, so lookups and new tokenizers see 星海 afterwards.
		InsideTrial.reLoad();
		assertEquals(100, DicCore.getInstance().getAllFreq("星海"));
		assertEquals(7, DicBigram.getInstance().getFreq("星海", "末??末"));
		assertEquals("星海", words("星海"));
	}

	@Test
	void removingTheOnlyWordUnderTheRootKeepsTheOthers() {
		DicCore dic = DicCore.getInstance();
		// Removing 始??始 must leave unrelated entries such as 、, 末??末 and 北京 in place.
		assertTrue(dic.remove("始??始"));
		assertFalse(dic.isExist("始??始"));
		assertTrue(dic.isExist("、") && dic.isExist("末??末") && dic.isExist("北京"));
	}

	@Test
	void ownPosDataKeepsEveryEntry() {
		CoreData given = new CoreData();
		given.put(new POSInf((short) 28160, 5));
		given.put(new POSInf((short) 30208, 7));
		given.put(new POSInf((short) 30464, 11));
		CoreData data = new CoreData();
		data.merge(given);
		data.put(new POSInf((short) 24832, 13));
		data.delHandle((short) 24832);
		data.put(new POSInf((short) 27136, 17));
		DicCore.getInstance().add("星海", data);
		// 5+7+11 from the merge plus 17 gives 40; the 13 entry is put and then removed by
		// delHandle, so it does not count.
		assertEquals(40, DicCore.getInstance().getAllFreq("星海"));
	}

	@Test
	void bigramCountsOfWordPairs() {
		DicBigram bigram = DicBigram.getInstance();
		assertEquals(100, bigram.getFreq("研究", "生命"));
		assertTrue(bigram.isExist("研究", "生命"));
		// Bigrams are ordered pairs, so the reverse pair is absent, and an unknown pair counts 0.
		assertFalse(bigram.isExist("生命", "研究"));
		assertEquals(0, bigram.getFreq("龘", "生命"));
	}
}
