package com.torrobex.seg.tag;

public class ArrayWordDesc {
	/**
	 * The data array that backs the list.
	 */
	public WordDesc data[];

	/**
	 * The current size (number of elements in the array-backed list).
	 */
	public int size;

	/**
	 * Constructs a list with the specified capacity.
	 * 
	 * @param initialCapacity
	 *            the initial capacity of the list.
	 * @throws IllegalArgumentException
	 *             if <tt>initialCapacity</tt> is negative.
	 */
	public ArrayWordDesc(int initialCapacity) {
		// A capacity of zero is allowed; the first add grows the array to 1.
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: "
					+ initialCapacity);
		data = new WordDesc[initialCapacity];
	}

	public void add(WordDesc o) {

		ensureCapacity(size + 1);
		data[size++] = o;
	}

	/**
	 * Increases the capacity of this list, if necessary, to ensure that it can
	 * hold at least the number of elements specified by the minimum capacity
	 * argument.
	 * 
	 * @param minCapacity
	 *            the desired minimum capacity.
	 */
	public void ensureCapacity(int minCapacity) {
		int oldCapacity = data.length;
		if (minCapacity > oldCapacity) {
			Object oldData[] = data;
			// The array grows by half plus one, e.g. 10 → 16 and 0 → 1. If that is still short, it
			// takes minCapacity exactly.
			int newCapacity = (oldCapacity * 3) / 2 + 1;
			if (newCapacity < minCapacity)
				newCapacity = minCapacity;
			data = new WordDesc[newCapacity];
			// Only the first size entries are copied; the slots after them stay null.
			System.arraycopy(oldData, 0, data, 0, size);
		}
	}
}
