/*
 * A candidate tag in one tagging stage, with its running cost and cheapest predecessor.
 */
package com.torrobex.seg.tag;

public class Node {
	public short tag;

	public double dFrequency;

	// 最优的上一个状态
	public Node bestPrev;

	public Node(short t) {
		tag = t;
	}

	public Node(short t, double f) {
		tag = t;
		dFrequency = f;
	}

	public String toString() {
		return "tag:" + tag + " freq:" + dFrequency;
	}

}
