/*
 * A directed edge between two vertex indexes; costs of zero or less become 10e-15, so stored costs
 * are always positive.
 */
package com.torrobex.seg.shortPath;

public class Edge {
	public int startVertex, destVertex;

	public double cost;

	public Edge(int vertexFrom, int vertexTo, double c) {

		if (c <= 0) {
			cost = 10e-15;
		} else {
			this.cost = c;
		}
		startVertex = vertexFrom;
		destVertex = vertexTo;

	}

	public String toString() {
		return "from " + startVertex + " to " + destVertex + " cost " + cost;
	}

}
