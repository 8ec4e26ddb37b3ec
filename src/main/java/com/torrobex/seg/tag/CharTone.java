package com.torrobex.seg.tag;

import com.torrobex.seg.utility.Dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CharTone {

	// 存放汉字读音的
	HashMap<Character, Integer> ziDiao = null;

	// 这里是仅有的一个实例
	private static CharTone toneDic = new CharTone("hanziPinyin.txt");

	/**
	 * 
	 * 静态工厂方法 <br>
	 * Description: 静态工厂方法
	 * 
	 * @return instance of the CharTone
	 */
	public static CharTone getInstance() {
		return toneDic;
	}

	/**
	 * 
	 * @param dic
	 *            dic filename
	 */
	private CharTone(String dic) {
		BufferedReader fpSource = null; // 打开文件
		Character word = null;
		String wordAndPinDiao;
		String sParagraph;
		int shengDiao;
		ziDiao = new HashMap<Character, Integer>(6669, 0.75f);

		try {

			InputStream file = null;
			// Without the dic.dir property the file is read from the classpath, otherwise from the
			// file system. Both prepend Dictionary.getDir().
			if (System.getProperty("dic.dir") == null) {
				file = this.getClass().getResourceAsStream(
						Dictionary.getDir() + dic);
			} else {
				file = new FileInputStream(new File(Dictionary.getDir() + dic));
			}
			fpSource = new BufferedReader(new InputStreamReader(file, "GBK"));
			while (true) {
				sParagraph = fpSource.readLine();
				if (sParagraph == null) {
					break;
				}
				wordAndPinDiao = sParagraph.trim(); // 心 xin1
				if (wordAndPinDiao.length() == 0) {
					continue;
				}
				// Each line holds the character first and the tone as its final digit, e.g. "心
				// xin1" → <心, 1>. Blank lines are skipped.
				word = wordAndPinDiao.charAt(0); // 心
				shengDiao = Integer.parseInt(wordAndPinDiao.substring(wordAndPinDiao.length() - 1)); // 1

				ziDiao.put(word, shengDiao); // <心, 1>

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fpSource != null) {
					fpSource.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取汉字读音
	 * 
	 */
	public int getTone(char hanzi) {
		Integer c = ziDiao.get(hanzi);
		// 0 marks an unknown character. The FourTree and NrTone lookups treat tones ≤ 0 as having
		// no weight.
		if (c == null) {
			return 0;
		}
		return c;
	}
}
