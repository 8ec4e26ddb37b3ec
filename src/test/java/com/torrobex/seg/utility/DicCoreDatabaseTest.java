/*
 * Tests the database-backed DicCore methods addNewWord, delWord, findWord and toFile against a
 * PostgreSQL table named core. The connection settings come once from database.properties on the
 * classpath. Every test starts from an emptied table and checks the result through its own JDBC
 * connection in query. All tests share the static DicCore singleton, so they rely on the table,
 * not object state, being reset.
 */
package com.torrobex.seg.utility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrobex.seg.InsideTrial;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DicCore's word table, against the PostgreSQL server that .ci/run sets up. */
class DicCoreDatabaseTest {

	/**
	 * Holds the url, user and password keys that query uses for every connection.
	 */
	private static final Properties DB = new Properties();
	private static DicCore dic;

	@TempDir
	Path dir;

	@BeforeAll
	static void load() throws Exception {
		InsideTrial.load();
		dic = DicCore.getInstance();
		// A missing resource gives a null stream and the load fails before any test runs.
		try (InputStream in = DicCoreDatabaseTest.class.getResourceAsStream("/database.properties")) {
			DB.load(in);
		}
	}

	@BeforeEach
	void emptyTable() throws Exception {
		// Emptying the table before each test keeps the tests independent of their run order.
		query("delete from core");
	}

	/** Runs one statement; for a query, returns its rows as "col:col:..." strings. */
	private static List<String> query(String sql) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection con = DriverManager.getConnection(DB.getProperty("url"), DB.getProperty("user"),
				DB.getProperty("password")); Statement st = con.createStatement()) {
			// execute returns true only for a result set, so a delete returns an empty list.
			if (st.execute(sql)) {
				ResultSet rs = st.getResultSet();
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					// Columns are joined with colons, so "select word, pos, freq, addtime" yields
					// "试词甲:27904:12:" followed by the date.
					StringBuilder row = new StringBuilder(rs.getString(1));
					for (int i = 2; i <= n; i++)
						row.append(':').append(rs.getString(i));
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	@Test
	void addNewWordInsertsRowDatedToday() throws Exception {
		// Pos and frequency are passed as numeric strings and stored as numbers; addtime must
		// equal today's date.
		assertTrue(dic.addNewWord("试词甲", "27904", "12"));
		assertEquals(List.of("试词甲:27904:12:" + LocalDate.now()), query("select word, pos, freq, addtime from core"));
	}

	@Test
	void delWordDeletesItsRow() throws Exception {
		dic.addNewWord("试词甲", "1", "1");
		dic.addNewWord("试词乙", "1", "1");
		assertTrue(dic.delWord("试词甲"));
		assertEquals(List.of("试词乙"), query("select word from core"));
	}

	@Test
	void findWordMatchesSubstringOncePerWord() throws Exception {
		dic.addNewWord("甲乙丙", "1", "1");
		// The same word under two pos gives two rows, but findWord must return it only once.
		dic.addNewWord("甲乙丙", "2", "1");
		dic.addNewWord("乙丙丁", "1", "1");
		dic.addNewWord("戊己庚", "1", "1");
		String[] found = dic.findWord("乙丙");
		Arrays.sort(found);
		assertArrayEquals(new String[] { "乙丙丁", "甲乙丙" }, found);
	}

	@Test
	void toFileWritesRowsByFrequencyInGbk() throws Exception {
		dic.addNewWord("试词中", "3", "50");
		dic.addNewWord("试词高", "1", "900");
		dic.addNewWord("试词低", "2", "7");
		Path file = dir.resolve("core.txt");
		assertTrue(dic.toFile(file.toString()));
		// Rows are written in descending frequency as word:pos:freq, joined by newlines with no
		// trailing one, and encoded in GBK.
		assertEquals("试词高:1:900\n试词中:3:50\n试词低:2:7", Files.readString(file, Charset.forName("GBK")));
	}

	@Test
	void emptyFieldsAreRefused() throws Exception {
		// Each empty argument is refused without an exception, and findWord("") returns null
		// rather than an empty array; the table must stay empty.
		assertFalse(dic.addNewWord("", "1", "1"));
		assertFalse(dic.addNewWord("试词甲", "", "1"));
		assertFalse(dic.addNewWord("试词甲", "1", ""));
		assertFalse(dic.delWord(""));
		assertNull(dic.findWord(""));
		assertEquals(List.of(), query("select word from core"));
	}

	@Test
	void nonNumericPosOrFrequencyThrows() {
		assertThrows(NumberFormatException.class, () -> dic.addNewWord("试词甲", "n", "1"));
		assertThrows(NumberFormatException.class, () -> dic.addNewWord("试词甲", "1", "many"));
	}

	@Test
	void failedInsertClosesItsConnection() throws Exception {
		// A 101-character word makes the insert throw. pg_stat_activity is then polled up to 50
		// times at 100 ms (5 s) for other sessions of this user, excluding the polling connection
		// itself, until none remain.
		assertThrows(SQLException.class, () -> dic.addNewWord("词".repeat(101), "1", "1"));
		List<String> none = List.of("0");
		String others = "select count(*) from pg_stat_activity where usename = current_user and pid <> pg_backend_pid()";
		for (int i = 0; i < 50 && !query(others).equals(none); i++)
			Thread.sleep(100);
		assertEquals(none, query(others));
	}

	@Test
	void delWordOfWordUnderTwoPosReportsFalseButDeletesBoth() throws Exception {
		dic.addNewWord("试词甲", "1", "1");
		dic.addNewWord("试词甲", "2", "1");
		// The false result here does not mean nothing happened: both rows are gone.
		assertFalse(dic.delWord("试词甲"));
		assertEquals(List.of(), query("select word from core"));
	}

	@Test
	void toFileFailsOnEmptyTableOrUnwritablePath() throws Exception {
		// An empty table makes toFile return false but still truncates an existing file to zero
		// bytes; a directory path fails even when rows exist.
		Path file = Files.writeString(dir.resolve("core.txt"), "old");
		assertFalse(dic.toFile(file.toString()));
		assertEquals(0, Files.size(file));
		dic.addNewWord("试词甲", "1", "1");
		assertFalse(dic.toFile(dir.toString()));
	}
}
