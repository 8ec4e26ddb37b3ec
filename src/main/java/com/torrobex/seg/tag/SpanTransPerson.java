/*
 * Tags segmented words with a Viterbi-style search over per-word stages and turns runs of tags 1,
 * 2 and 3 into scored character spans. POSTagging builds the stages through getFrom, picks the
 * cheapest tag path with getBestPOS and resets the cursors that next() advances, so it must
 * precede any next() call. Before lookup, a ".", "·" or "-" that follows a Chinese character is
 * replaced by a full-width form. next() returns null for a lone "." span as well as at the end.
 * Costs are log-based except in guessPOS, and lower is better.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.WordList;
import com.torrobex.seg.segment.WordResult;
import com.torrobex.seg.utility.ArrayString;
import com.torrobex.seg.utility.ContextStatTransPerson;
import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.Dictionary;
import com.torrobex.seg.utility.POSQueue;
import com.torrobex.seg.utility.Utility;

import java.util.Iterator;

public class SpanTransPerson {
    
    /**
     * Static and shared by all instances, like dictUnknown below, so every instance reads the same
     * tables.
     */
    public static ContextStatTransPerson context = ContextStatTransPerson.getInstance();
    
    private ArrayNode[] stages;
    public ArrayString sWords;
    
    protected static short beginTag = 100;
    
    public static Dictionary dictUnknown = Dictionary.getDicTransPerson();
    
    /**
     * Each word in [nStartPos, nEndPos) adds log(tag frequency + 1) - log(word-with-tag frequency
     * + 1). Frequencies of 99 and 9 add about 2.303.
     */
    protected double computePossibility(int nStartPos, int nEndPos, short[] bestTag)
    {
        double dRetValue = 0;
        
        for (int i = nStartPos; i<nEndPos; i++) {
            int nFreq = dictUnknown.getFreq(sWords.data[i], bestTag[i]);
            dRetValue += Math.log(context.getFrequency(bestTag[i]) + 1) - Math.log(nFreq + 1);
        }
        /* do not compute the possibility of end beginTag it is simple the sum */
        return dRetValue;
    }
    
    /**
     * Each node in stage i takes the stage i-1 node that minimizes its accumulated dFrequency plus
     * -log of the transition possibility. It keeps that node as bestPrev and adds the minimum to
     * its own dFrequency, so stages must be handled in increasing order.
     */
    protected void disamb()
    {
        Node nMinCandidate = null;
        double dMinFee;
        double dTmp;
        
        for (int i = 1; i < stages.length; i++)
            for (int j = 0; j < stages[i].size; j++) {
                dMinFee = Double.MAX_VALUE;
                for (int k = 0; k < stages[i - 1].size; k++) {
                    dTmp = - Math.log(context.getContextPossibility(stages[i-1].data[k].tag, stages[i].data[j].tag));  
                    dTmp += stages[i-1].data[k].dFrequency;
                    if (dTmp < dMinFee) {
                        nMinCandidate = stages[i-1].data[k];
                        dMinFee = dTmp;
                    }
                }
                stages[i].data[j].bestPrev = nMinCandidate;
                stages[i].data[j].dFrequency += dMinFee;
            }
    }

    /**
     * Backtracks from the single end node through bestPrev. bestTag[0] stays 0, and the last slot
     * holds 101, which ends next()'s inner loops.
     */
    protected short[] getBestPOS()
    {
        short[] bestTag = new short[stages.length];
        disamb();        
        int i = stages.length - 1;
        bestTag[i] = stages[i].data[0].tag;
        Node n = stages[i].data[0].bestPrev;
        for (i--; i > 0; i--) {
            bestTag[i] = n.tag;
            n = n.bestPrev;
        }
        
        return bestTag;
    }
    
    /**
     * A word listed in splitDic enters sWords as two entries with frequency -1, its first
     * character and its remainder, so capacity is twice the buffer count. Only entries 1 to size-2
     * get candidates, because the first and last become the begin and end stages.
     */
    protected void getFrom(CircularWordResultBuffer pWordItems, DicCore dictCore)
    {  
        sWords = new ArrayString(pWordItems.getAvailable() * 2);
        Iterator<WordResult> it = pWordItems.iterator();
        for (WordResult wordResult = it.next(); wordResult != null; wordResult = it.next()) {
            if (!dictUnknown.splitDic.isExist(wordResult.word)) {
                sWords.add(wordResult.word, wordResult.fee);
            } else {
                sWords.add(wordResult.word.substring(0,1), -1);
                sWords.add(wordResult.word.substring(1), -1);
            }
        }

        stages = new ArrayNode[sWords.size];
        stages[0] = new ArrayNode(1);
        Node node = new Node(beginTag, 0);
        stages[0].add(node);
        int nPOSCount, i;
        double nFreq;

        for (i = 1; i < stages.length - 1; i++) {       
            String sCurWord = null;
            
            stages[i] = new ArrayNode(1);
            
            sCurWord = sWords.data[i];
            
            // after a Chinese character, map ASCII separators to their full-width forms
        	if (!("".equals(sWords.data[i - 1])) && i > 0 && Utility.charType(sWords.data[i - 1].charAt(0)) == Utility.CT_CHINESE
        			&& (".".equals(sWords.data[i]) || "·".equals(sWords.data[i]) || "-".equals(sWords.data[i]))) {
        		// Only the lookup key changes; sWords keeps the original text, so character
        		// offsets in next() still count the ASCII entry.
        		if (".".equals(sWords.data[i]) || "·".equals(sWords.data[i])) {
        			sCurWord = "．";
        		} else if ("-".equals(sWords.data[i])) {
        			sCurWord = "－";
        		}
        	} 
        	
            POSQueue.Node pCur, head;
            POSQueue freqMap = dictUnknown.getHandle(sCurWord);
            if (freqMap != null) {
                // nPOSCount counts stored tags plus one and enters every cost in this stage. For
                // example, a tag with frequency 9 and context frequency 90 under nPOSCount 2 costs
                // -log 10 + log 92, about 2.219.
                nPOSCount = freqMap.size() + 1;
                head = freqMap.getHead();
                for (pCur = head; pCur != null; pCur = pCur.next) {
                    Node n = new Node(pCur.item.pos, -Math.log(1+pCur.item.nFrequency)
                            + Math.log(context.getFrequency(pCur.item.pos) + nPOSCount));
                    stages[i].add(n);
                }    
            } else {
                // For a word unknown to dictUnknown, the tag 0 cost below uses a count of 1.
                nPOSCount = 1;
            }
            
            // Split entries (frequency -1) look up the core dictionary by the possibly mapped key;
            // other entries use their original text.
            if (sWords.freq[i] < 0) {
                nFreq = dictCore.getTotalFreq(sCurWord);
            } else {
                nFreq = dictCore.getTotalFreq(sWords.data[i]);
            }
            // guessPOS runs only when the core frequency is negative and no candidate exists yet,
            // and it always adds tag 0, so no middle stage stays empty.
            if (nFreq >= 0) {
                Node n = new Node((short)0, -Math.log(1+nFreq) + Math.log(context.getFrequency(0) + nPOSCount));
                stages[i].add(n);
            } else {
                if (stages[i].size == 0) {
                    guessPOS(i);
                }
            }
        }

        // The loop leaves i at size-1, which is the end stage.
        stages[i] = new ArrayNode(1);
        Node n = new Node((short)101, 0);
        stages[i].add(n);
    }
    
    /**
     * Tag 0 is always added. Non-CJK words made only of letters add 1 and 11, plus 2, 3, 12 and 13
     * with doubled frequency in the divisor. A single Chinese character adds 1, 2, 3
     * and 11 to 13. Everything else keeps only tag 0. For example, getFrequency(2) = 50 gives 1 /
     * 101.
     */
    protected void guessPOS(final int nIndex)
    {
    	int nLen = sWords.data[nIndex].length();
    	Node n = new Node((short) 0, 1. / (context.getFrequency(0) + 1  ));
        stages[nIndex].add(n);
        if (!Utility.isAllCJK(sWords.data[nIndex])) {
        	if (Utility.isAllLetter(sWords.data[nIndex])) {
        		n = new Node((short) 1, 1. / (context.getFrequency(1) + 1  ));
                stages[nIndex].add(n);
                
                n = new Node((short) 11, 1. / (context.getFrequency(11) + 1));
                stages[nIndex].add(n);
                
                
                // These costs are reciprocals rather than logs, so doubling the frequency gives 2,
                // 3, 12 and 13 a lower cost than 1 and 11 at equal frequency.
                n = new Node((short) 2, 1. / (context.getFrequency(2) * 2 + 1  ));
                stages[nIndex].add(n);
                n = new Node((short) 3, 1. / (context.getFrequency(3) * 2 + 1  ));
                stages[nIndex].add(n);
                
                n = new Node((short) 12, 1. / (context.getFrequency(12) * 2 + 1));
                stages[nIndex].add(n);
                n = new Node((short) 13, 1. / (context.getFrequency(13) * 2 + 1));
                stages[nIndex].add(n);
        	}
        } else {
        	if (nLen == 1) {
        		int nCharType = Utility.charType(sWords.data[nIndex].charAt(0));
                if ((nCharType == Utility.CT_CJK || nCharType == Utility.CT_CHINESE)) {
                	n = new Node((short) 1, 1. / (context.getFrequency(1) * 2 + 1  ));
                    stages[nIndex].add(n);
                    n = new Node((short) 2, 1. / (context.getFrequency(2) * 2 + 1  ));
                    stages[nIndex].add(n);
                    n = new Node((short) 3, 1. / (context.getFrequency(3) * 2 + 1  ));
                    stages[nIndex].add(n);
                    
                    // Quadrupled here, so 11 to 13 cost less than 1 to 3 at equal frequency; a
                    // frequency of 10 gives 1/41.
                    n = new Node((short) 11, 1. /(context.getFrequency(11) * 4 + 1));
                    stages[nIndex].add(n);
                    n = new Node((short) 12, 1. / (context.getFrequency(12) * 4 + 1));
                    stages[nIndex].add(n);
                    n = new Node((short) 13, 1. / (context.getFrequency(13) * 4 + 1));
                    stages[nIndex].add(n);
                }
        	}
        }
    }
 
    /**
     * Must precede next(). The cursors restart at index 1, with character offsets starting after
     * the first entry.
     */
    public void POSTagging(CircularWordResultBuffer pWordItems, DicCore dictCore, WordList graphOptimum)
    {    
        getFrom(pWordItems, dictCore);
        bestTag = getBestPOS();
        nStart = 1; nEnd = 1;
        startPosition = sWords.data[0].length();
        endPosition = startPosition;
    }
    
    /**
     * One WordDesc is reused by every call, so a returned value is overwritten by the next call.
     */
    WordDesc wordDesc = new WordDesc(); 
    int nStart, nEnd;
    int startPosition, endPosition;
    short[] bestTag;
    
    /**
     * A span opens on tag 1 or 2 and absorbs the following 2s, then the following 3s; other tags
     * are passed one word at a time. dPanelty starts at 1 and gains 1 per 1 after the second, per
     * 3 after the first, and once for a span opening with 2. For example, tags 2,2,3,3 then 101
     * give 3 and add log 3. The inner loops need no bounds check since the last tag is 101.
     */
    public WordDesc next()
    {
        double dPanelty = 1.;
        
        while (nEnd < bestTag.length) {
            if (bestTag[nEnd] == 1) {
                nStart = nEnd;
                startPosition = endPosition;
                endPosition += sWords.data[nEnd].length();
                nEnd++;
 
                /* compress the head 1 where is more than 3 1s */
                while (bestTag[nEnd] == 1) {
                    if (nEnd > nStart + 1)
                        dPanelty += 1.;
                    endPosition += sWords.data[nEnd].length();
                    nEnd++;
                }
               
                // compress the 2 tags
                while(bestTag[nEnd] == 2) {
                    endPosition += sWords.data[nEnd].length();
                    nEnd++;
                }
                
                // compress the head 3 where is more than 3 3s
                int nTemp = nEnd;
                while (bestTag[nEnd] == 3) {
                    if (nEnd > nTemp)
                        dPanelty += 1.;
                    endPosition += sWords.data[nEnd].length();
                    nEnd++;
                }
            } else
                if (bestTag[nEnd] == 2) {
                    dPanelty += 1.;
                    nStart = nEnd;
                    startPosition = endPosition;
                    endPosition += sWords.data[nEnd].length();
                    nEnd++;
                    // compress the 2 tags
                    while(bestTag[nEnd] == 2) {
                        endPosition += sWords.data[nEnd].length();
                        nEnd++;
                    }
                    // compress the head 3 where is more than 3 3s
                    int nTemp = nEnd;
                    while (bestTag[nEnd] == 3) {
                        if (nEnd > nTemp)
                            dPanelty += 1.;
                        endPosition += sWords.data[nEnd].length();
                        nEnd++;
                    }
                } 
            
            /* the search in complete, log(possibility) >= 0, then log(restore) >= 0 */
            if (nEnd > nStart) {
            	// A span that is a single "." character is dropped: the cursors move past it and
            	// null is returned, so a null here does not mean the tags are exhausted.
            	if (endPosition - startPosition == 1 && sWords.data[nStart].equals(".")) {
            		nStart = nEnd;
                    startPosition = endPosition;
            		return null;
            	} 
            	
                wordDesc.start = startPosition;
                wordDesc.end = endPosition;
                wordDesc.possibility = computePossibility(nStart, nEnd, bestTag) + Math.log(dPanelty);
                nStart = nEnd;
                startPosition = endPosition;
                return wordDesc;
            }

            /* extends a word */
            endPosition += sWords.data[nEnd].length();
            nEnd++;
            nStart = nEnd;
        }

        return null;
    }
}
