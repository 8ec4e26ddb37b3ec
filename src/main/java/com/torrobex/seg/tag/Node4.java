/*
 * Trie node with four children, indexed by tone digit minus one, holding the weight of the tone
 * sequence ending at it.
 */
package com.torrobex.seg.tag;

/**
 * 这个是词组组合成频率的类
 */

public class Node4 {

	// 权值
	private double weight;
	// 一组词组
	private Node4[] p;

	public Node4(double quanzhi) {
		p = new Node4[4];
		weight = quanzhi;

		p[0] = null;
		p[1] = null;
		p[2] = null;
		p[3] = null;
	}

	// 设置权值
	public void setQuanzhi(double quanzhi) {
		weight = quanzhi;
	}

	public double getWeight() {
		return weight;
	}

	public void setP(Node4 pp, int i) {
		p[i] = pp;
	}

	public Node4 getNodeP(int i) {
		return p[i];
	}


}
