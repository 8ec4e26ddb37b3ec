/*
 * Segments text read from a Reader into Lucene tokens, all during construction. The Reader
 * constructor cuts the input at separator characters. It runs each chunk through processing, which
 * covers the word net, bigram segmentation, unknown-word recognition, part-of-speech tagging and
 * then adjust, and writes the resulting tokens into the tokens buffer along with one "w" token per
 * separator. When processing fails for a chunk, getWords supplies overlapping dictionary
 * candidates instead. The working buffers and recognizers come from ThreadContext.getInstance(),
 * so tokenizers that get the same context share them, and next() only drains the buffered tokens.
 */
package com.torrobex.seg.result;

import com.torrobex.seg.segment.Segment;
import com.torrobex.seg.segment.WordList;
import com.torrobex.seg.segment.WordResult;
import com.torrobex.seg.tag.SpanNormal;
import com.torrobex.seg.tag.UnknowWordOrg;
import com.torrobex.seg.tag.UnknowWordPerson;
import com.torrobex.seg.tag.UnknowWordPlace;
import com.torrobex.seg.tag.UnknowWordTransPerson;
import com.torrobex.seg.utility.AVLTree;
import com.torrobex.seg.utility.CoreData;
import com.torrobex.seg.utility.DicBigram;
import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.Utility;

import java.io.Reader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

public class CnTokenizer extends Tokenizer {

	/**
	 * Output of adjust and input of outputTokens; cleared at the start of each adjust call.
	 */
	private CircularWordResultBuffer result;

	/**
	 * Finished tokens waiting for next(); filled entirely by the Reader constructor.
	 */
	private CircularTokenBuffer tokens;

	private static final AVLTree SEPERATOR_C_SENTENCE = Utility
			.loadSet("。！？：；…");

	private static final AVLTree SEPERATOR_C_SUB_SENTENCE = Utility
			.loadSet("、，（）“”‘’");

	private static final AVLTree SEPERATOR_E_SENTENCE = Utility
			.loadSet("!?:;/");

	private static final AVLTree SEPERATOR_E_SUB_SENTENCE = Utility
			.loadSet(",()\"'");

	private static final AVLTree SEPERATOR_LINK = Utility
			.loadSet("\t\n\r \u3000");

	/**
	 * Union of the five sets above; a character found here ends the current chunk, and the
	 * narrower sets then decide its tail and how it is emitted.
	 */
	private static final AVLTree SEPERATOR = Utility
			.loadSet("。！？：；…、，（）“”‘’!?:;/,()\"'\t\n\r \u3000");

	/**
	 * Passed to both biSegment and biOptimumSegment; this and the three flags below are static, so
	 * a change affects every tokenizer in the process.
	 */
	public static double smoothingPara = 0.1;

	public static boolean makeTag = true;

	/**
	 * Gates the split of pos 28274 words in adjust and is passed to person recognition.
	 */
	public static boolean segName = true;

	/**
	 * Gates the split of pos 28275, 28160 and 28276 words in adjust.
	 */
	public static boolean segSZ = true;

	private Segment seg;

	private static DicCore dictCore = DicCore.getInstance();

	private static DicBigram dictBigram = DicBigram.getInstance();

	private SpanNormal POSTagger;

	private UnknowWordPerson person;

	private UnknowWordTransPerson transPerson;

	private UnknowWordPlace place;

	private UnknowWordOrg org;

	/**
	 * Segmentation buffer filled by biSegment, revised by recognition and tagging, then consumed
	 * by adjust.
	 */
	CircularWordResultBuffer wordSeg;

	public CnTokenizer() {
		ThreadContext threadContext = ThreadContext.getInstance();
		// the dictionaries in use now, so a tokenizer made after a reload takes the new ones
		dictCore = DicCore.getInstance();
		dictBigram = DicBigram.getInstance();
		seg = threadContext.seg;
		POSTagger = threadContext.POSTagger;
		person = threadContext.person;
		transPerson = threadContext.transPerson;
		place = threadContext.place;
		org = threadContext.org;
		result = threadContext.result;
		wordSeg = threadContext.wordSeg;
		tokens = threadContext.tokens;

		// Drops any tokens still held in the shared buffer, so next() returns only this
		// tokenizer's output.
		tokens.clear();
	}

	/**
	 * Copies pItem into result and rewrites some words on the way. It splits pos 28274 words
	 * through cnNameSplit and pos 28275/28160/28276 words through placeSplit, and it joins a word
	 * with one or more following items in certain patterns. Look-ahead uses peek()/peek(n), and
	 * joined items are consumed with read().
	 */
	private void adjust(CircularWordResultBuffer pItem) {
		boolean bProcessed = false;
		result.clear();
		// Stops while one item is still unread, so pItem's last entry is never copied into result.
		while (pItem.getAvailable() > 1) {
			WordResult wordResult = pItem.read();
			bProcessed = false;

			if (wordResult.pos == 28274 && segName) {
				StringBuffer sSurName = new StringBuffer();
				StringBuffer sSurName2 = new StringBuffer();
				StringBuffer sGivenName = new StringBuffer();
				// Split the person name into surname(s) and given name.
				if (person.roleTag.cnNameSplit(wordResult.word, sSurName,
						sSurName2, sGivenName)) {
					// Empty parts are skipped, so a successful split yields one to three words,
					// all tagged 28274.
					if (!"".equals(sSurName.toString())) {
						result.write(new WordResult(sSurName.toString(),
								(short) 28274));
					}
					if (!"".equals(sSurName2.toString())) {
						result.write(new WordResult(sSurName2.toString(),
								(short) 28274));
					}
					if (sGivenName.toString() != null
							&& !"".equals(sGivenName.toString())) {
						result.write(new WordResult(sGivenName.toString(),
								(short) 28274));
					}
					bProcessed = true;
				}
			} else if ((wordResult.pos == 28275
					|| wordResult.pos == 28160 || wordResult.pos == 28276)
					&& segSZ) {
				StringBuffer sMain = new StringBuffer();
				StringBuffer sSuffix = new StringBuffer();
				// On success the word is replaced by its main part and its suffix, both keeping
				// the original pos; on failure it falls through to the unchanged copy.
				if (place.placeSplit(wordResult.word, sMain, sSuffix)) {
					result.write(new WordResult(sMain.toString(),
							wordResult.pos));
					result.write(new WordResult(sSuffix.toString(),
							wordResult.pos));
					bProcessed = true;
				}

			} else if (pItem.getAvailable() > 1
					&& pItem.peek().pos == 28275) {
				// The next word has pos 28275; depending on its text it is consumed and joined
				// onto this one as 28276, 28282 or 28160, and any other text leaves both words as
				// they are.
				if ("队".equals(pItem.peek().word)) {
					String nword = wordResult.word;
					nword += pItem.read().word;
					result.write(new WordResult(nword, (short) 28276));
					bProcessed = true;
				} else if (pItem.peek().word.length() == 1
						&& "语文字杯".indexOf(pItem.peek().word) >= 0) {
					String nword = wordResult.word;
					nword += pItem.read().word;
					result.write(new WordResult(nword, (short) 28282));
					bProcessed = true;
				} else if ("裔".equals(pItem.peek().word)) {
					String nword = wordResult.word;
					nword += pItem.read().word;
					result.write(new WordResult(nword, (short) 28160));
					bProcessed = true;
				}
			} else if (wordResult.pos == 27904
					&& pItem.getAvailable() > 1) {
				// Joins pos 27904 pieces ending in "年" into one pos 29696 word. The pieces are
				// either a 4-char piece plus "年", or a 1-char piece followed by pieces of lengths
				// 3, 2+1 or 1+1+1 and then "年"; e.g. "A","BC","D","年" gives "ABCD年".
				if (wordResult.word.length() == 4 && "年".equals(pItem.peek().word)) {
					String nword = wordResult.word;
					nword += pItem.read().word;
					result.write(new WordResult(nword, (short) 29696));
					bProcessed = true;
				} else if (wordResult.word.length() == 1 && pItem.peek().pos == 27904) {
					
					if (pItem.peek().word.length() == 3) {
						// Each guard requires one more available item than the deepest peek index
						// it protects.
						if (pItem.getAvailable() > 2 && "年".equals(pItem.peek(2).word)) {
							String nword = wordResult.word;
							nword += pItem.read().word;
							nword += pItem.read().word;
							result.write(new WordResult(nword, (short) 29696));
							bProcessed = true;
						}
					} else if (pItem.peek().word.length() == 2) {
						if (pItem.getAvailable() > 3 && pItem.peek(2).word.length() == 1 &&
								pItem.peek(2).pos == 27904 && "年".equals(pItem.peek(3).word)) {
							String nword = wordResult.word;
							nword += pItem.read().word;
							nword += pItem.read().word;
							nword += pItem.read().word;
							result.write(new WordResult(nword, (short) 29696));
							bProcessed = true;
						}
					} else if (pItem.peek().word.length() == 1 && pItem.getAvailable() > 4
							&& pItem.peek(2).word.length() == 1 && pItem.peek(2).pos == 27904 &&
							pItem.peek(3).word.length() == 1 && pItem.peek(3).pos == 27904
							&& "年".equals(pItem.peek(4).word)) {
						String nword = wordResult.word;
						nword += pItem.read().word;
						nword += pItem.read().word;
						nword += pItem.read().word;
						nword += pItem.read().word;
						result.write(new WordResult(nword, (short) 29696));
						bProcessed = true;
					}
				} 
			}

			// Words consumed by a successful branch are already in result; only unhandled words
			// are copied here.
			if (!bProcessed) {
				result.write(wordResult);
			}
		}
	}

	/**
	 * Returns false when no word net is built or bigram segmentation fails, leaving the caller to
	 * use getWords; otherwise the tagged and adjusted words end up in result.
	 */
	public boolean processing(SubSentence subSentence) {
		WordList segGraph = seg.getWordNet(subSentence, dictCore);
		if (segGraph == null) {
			return false;
		}
		wordSeg.clear();
		boolean right = seg.biSegment(segGraph, smoothingPara, dictCore,
				dictBigram, wordSeg);
		if (!right) {
			return false;
		}

		// Both person recognizers always run; the place and org recognizers run only when
		// seg.goodEnough is false.
		boolean find = person.Recognition(wordSeg, segGraph,
				seg.graphSeg, dictCore, segName);
		boolean findThis = transPerson.Recognition(wordSeg, segGraph,
				seg.graphSeg, dictCore);
		find = find || findThis;
		if (!seg.goodEnough) {
			findThis = place.Recognition(wordSeg, segGraph, seg.graphSeg,
					dictCore);
			find = find || findThis;

			findThis = org.Recognition(wordSeg, segGraph, seg.graphSeg, dictCore);
			find = find || findThis;
		}

		// Any recognizer reporting a find triggers a new optimum segmentation over the updated
		// graph before tagging.
		if (find) {
			seg.biOptimumSegment(segGraph, smoothingPara, dictBigram, dictCore,
					wordSeg);
		}

		POSTagger.POSTagging(wordSeg, dictCore);

		// Must follow tagging, since adjust's branches test the pos values it assigns.
		adjust(wordSeg);
		return true;
	}

	/**
	 * Fallback candidate list. From every start position it extends the string while the
	 * dictionary still reports a prefix, and it stores every full match that has a tag, the one that
	 * reaches the sentence's end too, so the output overlaps.
	 * If a start has no match, the span reached is stored with pos 0. All positions are shifted by
	 * offset.
	 */
	public TokenStream getWords(String sentence, int offset) {
		// The local name hides the static field and takes DicCore.getInstance() at call time.
		DicCore dictCore = DicCore.getInstance();
		TokenStream segGraph = new TokenStream();
		int atomCount = sentence.length();
		for (int i = 0; i < atomCount; i++) {
			boolean hasStore = false;
			int j = i + 1;
			String sWord = sentence.substring(i, j);
			DicCore.PrefixRet sWordMatch = dictCore.checkPrefixEx(sWord);
			// Keeps extending while checkPrefixEx does not return MisMatch; a Match without head
			// data counts only as a prefix.
			while (sWordMatch.value != DicCore.Prefix.MisMatch) {
				if (sWordMatch.value == DicCore.Prefix.Match && sWordMatch.data.getHead() != null) {
					hasStore = true;
					CoreData tempMap = sWordMatch.data;
					short nMatchHandle = tempMap.getHead().item.pos;
					segGraph.setElement(i + offset, j + offset, nMatchHandle,
							sWord);
				}
				// At the sentence end the loop stops without a mismatch, so a stored match may end
				// exactly at atomCount.
				if (j == atomCount) {
					break;
				}
				sWord += sentence.charAt(j++);
				sWordMatch = dictCore.checkPrefixEx(sWord);
			}
			// sWord here still includes the character that caused the mismatch: if "ab" is a
			// prefix, "abc" mismatches and nothing matched, "abc" is stored over i..i+3.
			if (!hasStore) {
				segGraph.setElement(i + offset, j + offset, (short) 0, sWord);
			}
		}
		return segGraph;
	}

	/**
	 * Turns result into tokens starting at offset. It skips the first item and stops at the first
	 * pos 4 item or when the buffer runs empty, then returns the offset just past the last word.
	 * The two branches differ only in the type: POSNameMap's name for the pos when makeTag is set,
	 * otherwise empty.
	 */
	private int outputTokens(CircularWordResultBuffer pItem, int offset) {
		pItem.read();// skip the sentence-begin marker
		if (makeTag) {
			WordResult wordResult;
			while ((wordResult = pItem.read()) != null
					&& wordResult.pos != 4) {
				String sPOS = POSNameMap.get(wordResult.pos);
				int wordLen = wordResult.word.length();
				Token t = new Token(wordResult.word, offset,
						offset + wordLen, sPOS);
				tokens.write(t);
				// A one-char verb followed by "过" and a one-char word also yields the joined verb at the same position.
				if (wordResult.pos == 30208
						&& pItem.getAvailable() >= 2
						&& wordResult.word.length() == 1
						&& "过".equals(pItem.peek().word)
						&& (pItem.peek(2).pos == 28160 || pItem
								.peek(2).pos == 28263)
						&& pItem.peek(2).word.length() == 1) {
					String nword = wordResult.word;
					nword += pItem.peek(2).word;
					// The span covers three characters, the word, "过" and the one after, though
					// the text holds only two; peek leaves those items to be emitted as their own
					// tokens on later iterations.
					t = new Token(nword, offset, offset + 3, "v");
					// Increment 0 stacks the joined token on the position of the one-character
					// token written just before it.
					t.setPositionIncrement(0);
					tokens.write(t);
				}
				offset += wordLen;
			}
		} else {
			WordResult wordResult;
			while ((wordResult = pItem.read()) != null
					&& wordResult.pos != 4) {
				int wordLen = wordResult.word.length();
				Token t = new Token(wordResult.word, offset,
						offset + wordLen, "");
				tokens.write(t);
				if (wordResult.pos == 30208
						&& pItem.getAvailable() >= 2
						&& wordResult.word.length() == 1
						&& "过".equals(pItem.peek().word)
						&& (pItem.peek(2).pos == 28160 || pItem
								.peek(2).pos == 28263)
						&& pItem.peek(2).word.length() == 1) {
					String nword = wordResult.word;
					nword += pItem.peek(2).word;
					t = new Token(nword, offset, offset + 3, "");
					t.setPositionIncrement(0);
					tokens.write(t);
				}
				offset += wordLen;
			}
		}
		return offset;
	}

	/**
	 * Consumes the whole Reader here, one char per read call; offset advances by each chunk's
	 * length and by one per separator, so token offsets follow the input.
	 */
	public CnTokenizer(Reader reader) {
		this();
		this.input = reader;
		char[] sChar = new char[1];
		SubSentence subSentence = new SubSentence();
		subSentence.head = SubSentence.SENTENCE_BEGIN;
		StringBuffer sSentence = new StringBuffer();
		int offset = 0;
		try {
			while (reader.read(sChar, 0, 1) != -1) {
				if (SEPERATOR.find(sChar[0])) {
					subSentence.sentence = sSentence.toString();
					// Consecutive separators leave an empty chunk, which is skipped; the separator
					// itself is still emitted below.
					if (!"".equals(subSentence.sentence)) {
						// A sub-sentence separator becomes the chunk's tail; any other separator
						// gives it SENTENCE_END.
						if (SEPERATOR_C_SUB_SENTENCE.find(sChar[0])
								|| SEPERATOR_E_SUB_SENTENCE.find(sChar[0])) {
							subSentence.tail = String.valueOf(sChar);
						} else {
							subSentence.tail = SubSentence.SENTENCE_END;
						}
						if (processing(subSentence)) {
							offset = outputTokens(result, offset);
						} else {
							String originalSentence = subSentence.sentence;
							int wordLen = originalSentence.length();
							tokens.write(getWords(originalSentence, offset));
							offset += wordLen;
						}
					}

					if (SEPERATOR_LINK.find(sChar[0])) {
						// Each link character is emitted as a single-space "w" token; offset++
						// runs before the end argument is read, so a separator at offset 5 spans
						// 5..6.
						tokens.write(new Token(" ", offset++, offset, "w"));
						sSentence = new StringBuffer();
						subSentence.head = SubSentence.SENTENCE_BEGIN;
						continue;
					}
					// Sentence separators are emitted as themselves and restart the next chunk
					// with SENTENCE_BEGIN.
					if (SEPERATOR_C_SENTENCE.find(sChar[0])
							|| SEPERATOR_E_SENTENCE.find(sChar[0])) {
						tokens.write(new Token(String.valueOf(sChar[0]),
								offset++, offset, "w"));
						sSentence = new StringBuffer();
						subSentence.head = SubSentence.SENTENCE_BEGIN;
						continue;
					}
					tokens.write(new Token(String.valueOf(sChar[0]),
							offset++, offset, "w"));
					sSentence = new StringBuffer();
					// Only a sub-sentence separator reaches here and becomes the next chunk's
					// head; for "ab,cd" the chunk "cd" gets head "," and starts at offset 3.
					subSentence.head = String.valueOf(sChar);

				} else {
					sSentence.append(sChar);
				}
			}
			// Text after the last separator is processed with SENTENCE_END as its tail.
			subSentence.sentence = sSentence.toString();
			if (!"".equals(subSentence.sentence)) {
				subSentence.tail = SubSentence.SENTENCE_END;
				if (processing(subSentence)) {
					outputTokens(result, offset);
				} else {
					String originalSentence = sSentence.toString();
					int wordLen = originalSentence.length();
					tokens.write(getWords(originalSentence, offset));
					offset += wordLen;
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed; tokens buffered before it are still returned
			// by next().
			e.printStackTrace(System.err);
		}
	}

	/**
	 * @see org.apache.lucene.analysis.TokenStream#next()
	 */
	public Token next() {
		// Returns the buffered tokens in the order they were written.
		return tokens.read();
	}

}
