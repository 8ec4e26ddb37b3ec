package com.torrobex.seg.utility;

public class ArrayString {
	/**
	 * The words, and in freq the value of each at the same index.
	 */
	public String data[];

	public double freq[];

	/**
	 * The current size (number of words in the list).
	 */
	public int size;

	public ArrayString(int initialCapacity) {
		if (initialCapacity < 0)
			throw new IllegalArgumentException("Illegal Capacity: "
					+ initialCapacity);
		data = new String[initialCapacity];
		freq = new double[initialCapacity];
	}

	public void add(String word, double value) {
		if (size == data.length) {
			// grows by half plus one, as ArrayWordDesc does
			int newCapacity = (data.length * 3) / 2 + 1;
			String oldData[] = data;
			double oldFreq[] = freq;
			data = new String[newCapacity];
			freq = new double[newCapacity];
			System.arraycopy(oldData, 0, data, 0, size);
			System.arraycopy(oldFreq, 0, freq, 0, size);
		}
		data[size] = word;
		freq[size++] = value;
	}
}
