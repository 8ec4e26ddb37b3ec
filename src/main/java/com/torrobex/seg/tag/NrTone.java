/*
 * Loads tone sequences from nrTone.txt into a map once, when the class initializes, and looks up
 * their scores. Each line splits on '=' into a tone string and a count; the count is divided by a
 * constant chosen by the string's first digit, then turned into 2·ln(100·rate − 0.5). getTone
 * returns that score, or 0.0 for an unknown sequence.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.utility.Dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

public class NrTone {

	// 存放各种音的大小
	HashMap<String, Double> ziDiao = null;

	// 这里是仅有的一个实例
	private static NrTone toneDic = new NrTone("nrTone.txt");

	/**
	 * 
	 * 静态工厂方法 <br>
	 * Description: 静态工厂方法
	 * 
	 * @return instance of the NrTone
	 */
	public static NrTone getInstance() {
		return toneDic;
	}

	/**
	 * 
	 * @param dic
	 *            dic filename
	 */
	private NrTone(String dic) {
		BufferedReader fpSource = null; // 打开文件
		ziDiao = new HashMap<String, Double>(200, 0.75f);
		StringTokenizer st = null;

		try {
			InputStream file = null;
			// Without the dic.dir property the table is read as a classpath resource, otherwise as
			// a file under that directory.
			if (System.getProperty("dic.dir") == null) {
				file = this.getClass().getResourceAsStream(
						Dictionary.getDir() + dic);
			} else {
				file = new FileInputStream(new File(Dictionary.getDir() + dic));
			}

			fpSource = new BufferedReader(new InputStreamReader(file, "GBK"));

			String sParagraph;
			String diaoPin;

			while (true) {
				sParagraph = fpSource.readLine();
				if (sParagraph == null) {
					break;
				}
				diaoPin = sParagraph.trim();// 取得调频
				st = new StringTokenizer(diaoPin.trim(), "=");
				if (diaoPin == null) {
					continue;
				}
				String diao = st.nextToken();
				double rate = Double.valueOf(st.nextToken()); // 取得调频的 出现次数

				if (diao.charAt(0) == '1') {/* 对应第一个字音的分别个数 */
					rate = rate / 4953;
				} else if (diao.charAt(0) == '2') {
					rate = rate / 8784;
				} else if (diao.charAt(0) == '3') {
					rate = rate / 2791;
				} else if (diao.charAt(0) == '4') {
					rate = rate / 2808;
				}

				// For example tone string 12 with count 4953 gives rate 1, p 100 and score
				// 2·ln(99.5) ≈ 9.20; a p of 0.5 or less makes the log infinite or NaN.
				double p = rate * 100;
				ziDiao.put(diao, Math.log(p - 0.5) * 2);
			}
			fpSource.close();
		} catch (Exception e) {
			// A read or parse error ends loading, leaving the lines read so far in the map.
			e.printStackTrace();

		}
	}

	/**
	 * 取汉字读音的可能性 <br>
	 * Description: 得到某个词出现的可能性
	 * 
	 * @param shengDiao
	 *            the input string
	 * @return the possibility of the input string
	 */
	public double getTone(String shengDiao) {
		Double ret = ziDiao.get(shengDiao);
		if (ret == null) {
			return 0.0;
		}
		return ret;
	}

}
