package com.torrobex.seg.segment;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.result.SubSentence;
import com.torrobex.seg.shortPath.AdjList;
import com.torrobex.seg.shortPath.ArrayInt;
import com.torrobex.seg.shortPath.Edge;
import com.torrobex.seg.shortPath.GraphSPT;
import com.torrobex.seg.utility.CoreData;
import com.torrobex.seg.utility.DicBigram;
import com.torrobex.seg.utility.DicCore;

/**
 * Builds the word net of a sub-sentence and finds its cheapest chain of words by bigram costs.
 */
public class Segment {

	/**
	 * The number of words that frequencies are counted against.
	 */
	private static final double TOTAL_FREQUENCY = 1000000;

	/**
	 * A chain whose cost per word (GraphSPT.ratio) stays below this is good enough.
	 */
	private static final double GOOD_ENOUGH_RATIO = 5;

	public SegGraph graphSeg;

	/**
	 * Set by biSegment: true when the chain's cost per word, head and tail counted, is below
	 * GOOD_ENOUGH_RATIO, so that place and organisation recognition are skipped.
	 */
	public boolean goodEnough;

	/**
	 * Builds graphSeg and the net of every dictionary word over its atoms; the head and the tail
	 * are single words.
	 *
	 * @return null when an atom starts no word at all
	 */
	public WordList getWordNet(SubSentence subSentence, DicCore dictCore) {
		graphSeg = new SegGraph(subSentence.head, subSentence.sentence, subSentence.tail);
		String[] atom = graphSeg.atom;
		WordList net = new WordList(atom.length);
		for (int i = 0; i < atom.length; i++) {
			// the head and the tail are not joined with the atoms beside them
			int last = (i == 0 || i == atom.length - 1) ? i + 1 : atom.length - 1;
			String word = "";
			for (int j = i; j < last; j++) {
				word += atom[j];
				DicCore.PrefixRet ret = dictCore.checkPrefixEx(word);
				if (ret.value == DicCore.Prefix.MisMatch) {
					break;
				}
				// a word whose every tag was deleted is no longer a word
				if (ret.value == DicCore.Prefix.Match && ret.data.getHead() != null) {
					CoreData data = ret.data;
					int freq = Math.max(0, data.getTotalFeq());
					// a run of digits or letters that the dictionary lacks has no id of its own
					boolean known = dictCore.getHandle(word) == data;
					net.setElement(i, j + 1, -Math.log((freq + 1) / TOTAL_FREQUENCY),
							data.oneSize() ? data.getHead().item.pos : 0, word,
							known ? data.biEntry : null, known ? data.id : -1);
					net.hasNr = net.hasNr || data.nr;
				}
			}
			if (net.head[i] == null) {
				return null;
			}
		}
		return net;
	}

	/**
	 * Writes into out the cheapest chain of words from the head to the tail.
	 *
	 * @return false when no chain joins them
	 */
	public boolean biSegment(WordList net, double smoothing, DicCore dictCore,
			DicBigram dictBigram, CircularWordResultBuffer out) {
		return shortest(net, smoothing, dictCore, dictBigram, out);
	}

	/**
	 * The same search over the net after the recognizers added their words; out is rewritten.
	 */
	public boolean biOptimumSegment(WordList net, double smoothing, DicBigram dictBigram,
			DicCore dictCore, CircularWordResultBuffer out) {
		return shortest(net, smoothing, dictCore, dictBigram, out);
	}

	private boolean shortest(WordList net, double smoothing, DicCore dictCore,
			DicBigram dictBigram, CircularWordResultBuffer out) {
		// vertices: the words of the net, by start atom; the head word is 0, the tail word last
		int count = 0;
		int[] first = new int[net.head.length + 1];
		for (int i = 0; i < net.head.length; i++) {
			first[i] = count;
			for (WordList.Element e = net.head[i]; e != null; e = e.next) {
				count++;
			}
		}
		first[net.head.length] = count;
		WordList.Element[] vertex = new WordList.Element[count];
		int[] start = new int[count];
		// how often each word occurs; an unknown word counts as its flag
		int[] freq = new int[count];
		AdjList graph = new AdjList(count);
		for (int i = 0; i < net.head.length; i++) {
			int v = first[i];
			for (WordList.Element e = net.head[i]; e != null; e = e.next, v++) {
				vertex[v] = e;
				start[v] = i;
				freq[v] = Math.max(0, dictCore.getTotalFreq(e.word));
			}
		}
		for (int v = 0; v < count; v++) {
			WordList.Element a = vertex[v];
			if (a.end == net.head.length) {
				continue;
			}
			int w = first[a.end];
			for (WordList.Element b = net.head[a.end]; b != null; b = b.next, w++) {
				graph.addEdge(new Edge(v, w, cost(a, freq[v], b, freq[w], smoothing, dictBigram)));
			}
		}

		GraphSPT spt = new GraphSPT(graph);
		ArrayInt path = spt.Output();
		out.clear();
		if (path.data[path.size - 1] != count - 1) {
			return false;
		}
		goodEnough = spt.ratio < GOOD_ENOUGH_RATIO;
		String[] atom = graphSeg.atom;
		for (int k = 0; k < path.size; k++) {
			int v = path.data[k];
			WordList.Element e = vertex[v];
			StringBuffer text = new StringBuffer();
			for (int i = start[v]; i < e.end; i++) {
				text.append(atom[i]);
			}
			WordResult wordResult = new WordResult(text.toString(), e.pos);
			wordResult.fee = e.pos < 0 ? e.value : freq[v];
			out.write(wordResult);
		}
		return true;
	}

	/**
	 * -ln of the probability of word b after word a: the share of b among all words, weighted by
	 * smoothing, mixed with the count of the pair against the count of a.
	 */
	private double cost(WordList.Element a, int freqA, WordList.Element b, int freqB,
			double smoothing, DicBigram dictBigram) {
		int pair = (a.biEntry != null && b.id >= 0) ? a.biEntry.get(b.id)
				: dictBigram.getFreq(a.word, b.word);
		return -Math.log(smoothing * (freqB + 1) / TOTAL_FREQUENCY
				+ (1 - smoothing) * pair / (freqA + 1.0));
	}
}
