package com.torrobex.seg.tag;

public class ArrayNode {
	/**
	 * The data array that backs the list.
	 */
	public Node data[];

	/**
	 * The current size (number of elements in the array-backed list).
	 */
	public int size;

	public ArrayNode(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: "
					+ initialCapacity);
		data = new Node[initialCapacity];
	}

	public void add(Node o) {
		if (size == data.length) {
			// grows by half plus one, as ArrayWordDesc does
			Node oldData[] = data;
			data = new Node[(oldData.length * 3) / 2 + 1];
			System.arraycopy(oldData, 0, data, 0, size);
		}
		data[size++] = o;
	}
}
