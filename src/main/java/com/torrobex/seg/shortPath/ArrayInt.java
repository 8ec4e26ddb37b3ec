package com.torrobex.seg.shortPath;

public class ArrayInt {
	/**
	 * The data array that backs the list.
	 */
	public int[] data;

	/**
	 * The current size (number of elements in the array-backed list).
	 */
	public int size;

	/**
	 * Constructs a list with the specified length.
	 * 
	 * @param len
	 *            the length of the list.
	 */
	public ArrayInt(int len) {
		// size starts equal to the length, so every slot counts until a caller lowers size.
		// toString prints only the first size values.
		data = new int[len];
		size = len;
	}

	public int get(int position) {
		return data[position];
	}

	public void put(int position, int value) {
		data[position] = value;
	}

	public String toString() {
		String ret = "";
		for (int i = 0; i < size; i++) {
			ret += data[i] + "\n";
		}
		return ret;
	}
}
