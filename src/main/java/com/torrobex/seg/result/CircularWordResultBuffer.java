package com.torrobex.seg.result;

import com.torrobex.seg.segment.WordResult;

import java.util.Iterator;

/**
 * First-in first-out buffer of WordResult that grows as needed.
 */
public class CircularWordResultBuffer {

	private WordResult[] data = new WordResult[64];

	/** Index of the next unread entry. */
	private int first;

	private int available;

	public void write(WordResult wordResult) {
		if (available == data.length) {
			WordResult[] old = data;
			data = new WordResult[old.length * 2];
			for (int i = 0; i < available; i++) {
				data[i] = old[(first + i) % old.length];
			}
			first = 0;
		}
		data[(first + available++) % data.length] = wordResult;
	}

	/**
	 * @return the next unread entry, or null when the buffer is empty
	 */
	public WordResult read() {
		if (available == 0) {
			return null;
		}
		WordResult wordResult = data[first];
		data[first] = null;
		first = (first + 1) % data.length;
		available--;
		return wordResult;
	}

	public WordResult peek() {
		return peek(1);
	}

	/**
	 * @return the k-th unread entry, peek(1) being the next one; null past the last
	 */
	public WordResult peek(int k) {
		return k <= available ? data[(first + k - 1) % data.length] : null;
	}

	public int getAvailable() {
		return available;
	}

	public void clear() {
		while (read() != null) {
		}
	}

	/**
	 * Walks the unread entries without consuming them; next() gives null after the last one.
	 */
	public Iterator<WordResult> iterator() {
		return new Iterator<WordResult>() {
			private int k = 1;

			public boolean hasNext() {
				return k <= available;
			}

			public WordResult next() {
				return peek(k++);
			}
		};
	}
}
