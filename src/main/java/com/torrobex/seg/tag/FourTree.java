package com.torrobex.seg.tag;

import com.torrobex.seg.utility.Dictionary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class FourTree {
	// 这里是仅有的一个实例
	private static FourTree toneDic = new FourTree("nrTone.txt");
	private Node4 root;

	/**
	 * 静态工厂方法 <br>
	 * Description: 静态工厂方法
	 * 
	 * @return instance of the FourTree
	 */
	public static FourTree getInstance() {
		return toneDic;
	}

	/**
	 * 
	 * @param dic
	 *            dic filename
	 */
	public FourTree(String dic) {
		BufferedReader fpSource = null; // 打开文件
		StringTokenizer st = null;
		root = new Node4(0);

		try {
			InputStream file = null;
			if (System.getProperty("dic.dir") == null) {
				file = this.getClass().getResourceAsStream(
						Dictionary.getDir() + dic);
			} else {
				file = new FileInputStream(new File(Dictionary.getDir() + dic));
			}
			fpSource = new BufferedReader(new InputStreamReader(file, "GBK"));

			String line;
			String diaoPin;
			int j;
			while (true) {
				Node4 q = root;
				line = fpSource.readLine();
				if (line == null) {
					break;
				}
				diaoPin = line.trim();// 取得调频
				// Each line has the form "tones=count", e.g. "13=250".
				st = new StringTokenizer(diaoPin, "=");
				if (diaoPin == null) {
					continue;
				}
				String diao = st.nextToken();
				double rate = Double.valueOf(st.nextToken());

				// The count is divided by a constant chosen by the first tone. A sequence starting
				// with any other digit keeps its raw count.
				if (diao.charAt(0) == '1') {/* 对应第一个字音的分别个数*/
					rate = rate / 4953;
				} else if (diao.charAt(0) == '2') {
					rate = rate / 8784;
				} else if (diao.charAt(0) == '3') {
					rate = rate / 2791;
				} else if (diao.charAt(0) == '4') {
					rate = rate / 2808;
				}

				double p = rate * 100;
				// The weight is 2·ln(p − 0.5). p = 1.5 gives 0, p = 0.5 gives -infinity, and
				// smaller p gives NaN.
				double r = Math.log(p - 0.5);// p - 0.5
				
				r = r * 2;
				
				Node4 temp = null;
				// 按声调序列逐级建树，每个声调对应一个子节点
				for (int k = 0; k < diao.length(); k++) {
					// Tone digits 1–4 map to child slots 0–3. Any other digit throws and ends
					// loading.
					j = Integer.parseInt(Character.toString(diao.charAt(k))) - 1;
					if (q.getNodeP(j) == null) {
						temp = new Node4(0);
						q.setP(temp, j);
					}
					q = q.getNodeP(j);//取得节点
					// Only the node for the last digit gets the weight; nodes on the way keep 0
					// unless their own line sets them.
					if (k == diao.length() -1)//一定要有
					{
						q.setQuanzhi(r); //设置边上的权值
					}
				}
			}
			fpSource.close();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	
	/**
	 * 得到某个词组的读音的权值 <br>
	 * Description: 得到某个词组的读音出现的可能性
	 * 
	 * @param s1
	 *            tone of the first character
	 * @param s2
	 *            tone of the second character
	 * @param s3
	 *            tone of the third character
	 * @return the weight of the tone sequence
	 */
	public double getWeight(int s1, int s2, int s3) {
		// A tone ≤ 0 (unknown character) gives weight 0. Otherwise each tone must be 1–4 and the
		// whole sequence must have been loaded, because absent children are not checked.
		if (s1 <= 0)
			return 0;
		if (s2 <= 0)
			return 0;
		if (s3 <= 0)
			return 0;
		return root.getNodeP(s1 -1).getNodeP(s2 -1).getNodeP(s3 -1).getWeight();
	}
	
	public double getWeight(int s1, int s2) {
		if (s1 <= 0)
			return 0;
		if (s2 <= 0)
			return 0;
		return root.getNodeP(s1 -1).getNodeP(s2 -1).getWeight();
	}

}
