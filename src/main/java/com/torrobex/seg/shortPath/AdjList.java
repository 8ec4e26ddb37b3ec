/*
 * Stores a directed weighted graph as one edge list per vertex, indexed by each edge's
 * destination, so a vertex's list holds its incoming edges. getAdjacencies hands that list to
 * callers walking backwards from a vertex, and getCost scans it for a matching start vertex.
 */
package com.torrobex.seg.shortPath;

import java.util.LinkedList;
import java.util.ListIterator;

// Adjacency list: each vertex keeps the edges that end in it
public class AdjList {
	class EdgeLinkedList extends LinkedList<Edge> {
		static final long serialVersionUID = 654323455L;
	}

	private EdgeLinkedList[] list;

	public int verticesNum;

	public AdjList(int verticesNum) {
		this.verticesNum = verticesNum;
		this.list = new EdgeLinkedList[verticesNum];

		for (int index = 0; index < verticesNum; index++) {
			this.list[index] = new EdgeLinkedList();
		}
	}

	public void addEdge(Edge newEdge) {
		// New edges go to the front, so iteration runs newest first.
		list[newEdge.destVertex].addFirst(newEdge);
	}

	public void removeEdge(Edge removeMe) {
		list[removeMe.destVertex].remove(removeMe);
	}

	public ListIterator<Edge> getAdjacencies(int vertex) {
		return list[vertex].listIterator();
	}

	public double getCost(int from, int to) {
		if (from == to)
			return 0;
		ListIterator<Edge> it = list[to].listIterator();
		while (it.hasNext()) {
			Edge edge = it.next();
			if (edge.startVertex == from)
				return edge.cost;
		}
		// No edge from `from` into `to`; only a vertex to itself costs 0.
		return Double.POSITIVE_INFINITY;
	}

	public String toString() {
		String temp = "";
		for (int index = 0; index < verticesNum; index++) {
			temp = temp + "node:" + index + ": " + list[index].toString();
			ListIterator<Edge> it = list[index].listIterator();
			if (!it.hasNext()) {
				System.out.println("error node:" + index);
			}
			temp = temp + "\n";
		}
		return temp;
	}
}
