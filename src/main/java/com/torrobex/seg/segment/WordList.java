package com.torrobex.seg.segment;

import com.torrobex.seg.utility.IntMap;

/**
 * The word net over the atoms of a SegGraph: head[i] lists the words that start at atom i.
 */
public class WordList {

	public static class Element {
		/** The atom after the word's last one. */
		public int end;

		/** For a dictionary word -ln of its share of all words, for an unknown word its cost. */
		public double value;

		public short pos;

		/** The dictionary word: the text, or the flag of an unknown word. */
		public String word;

		public IntMap biEntry;

		/** The word's id in the core dictionary, -1 for none. */
		public int id;

		public Element next;
	}

	public Element[] head;

	/** Whether some word of the net may be part of a person name (CoreData.nr). */
	public boolean hasNr;

	public WordList(int atomCount) {
		head = new Element[atomCount];
	}

	/**
	 * @return the value of the word [start, end), or Double.MAX_VALUE when there is none
	 */
	public double getElementValue(int start, int end) {
		for (Element e = head[start]; e != null; e = e.next) {
			if (e.end == end) {
				return e.value;
			}
		}
		return Double.MAX_VALUE;
	}

	/**
	 * Adds the word [start, end), or replaces the one already there.
	 */
	public void setElement(int start, int end, double value, short pos, String word,
			IntMap biEntry, int id) {
		Element e = head[start];
		while (e != null && e.end != end) {
			e = e.next;
		}
		if (e == null) {
			e = new Element();
			e.end = end;
			e.next = head[start];
			head[start] = e;
		}
		e.value = value;
		e.pos = pos;
		e.word = word;
		e.biEntry = biEntry;
		e.id = id;
	}
}
