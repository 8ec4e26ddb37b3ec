/*
 * Tags a buffer of segmented words with a Viterbi-style search, then groups runs of tags into
 * scored character spans. POSTagging must run first. Its getFrom builds one stage of candidate tag
 * nodes per word, between a begin node tagged 100 and an end node tagged 101. Its getBestPOS then
 * links each node to its cheapest predecessor and backtracks into bestTag. Each next() call
 * advances the shared cursors nStart, nEnd, startPosition and endPosition over bestTag and returns
 * one span, or null at the end. Lower cost is better throughout.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.WordResult;
import com.torrobex.seg.utility.ArrayString;
import com.torrobex.seg.utility.ContextStatPlace;
import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.Dictionary;
import com.torrobex.seg.utility.POSQueue;
import com.torrobex.seg.utility.Utility;

import java.util.Iterator;

public class SpanPlace {
    public static ContextStatPlace context = ContextStatPlace.getInstance();
    
    private ArrayNode[] stages;
    public ArrayString sWords;
    
    protected static short beginTag = 100;
    /**
     * Its splitDic decides which words getFrom breaks in two, and its frequencies feed both
     * candidate costs and computePossibility.
     */
    public Dictionary dictUnknown = Dictionary.getDicPlace();
    
    /**
     * Sums log(tag frequency + 1) - log(word-with-tag frequency + 1) over [nStartPos, nEndPos).
     * For example, a context frequency of 99 and a word frequency of 9 add log 100 - log 10, about
     * 2.303.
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
     * For each stage from 1 on, each node picks the previous-stage node with the least accumulated
     * cost plus the negative log transition possibility. It stores that node in bestPrev and adds
     * the minimum to its own dFrequency. Stages go in increasing order because stage i reads
     * totals already folded into stage i-1.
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
                    // A possibility of 0 gives positive infinity here, which never wins the
                    // comparison below.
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
     * Index 0 is never written and stays 0. The last index gets the end tag 101, which next()
     * relies on to stop its inner loops.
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
     * A word found in splitDic is stored as its first character plus the remainder, both with
     * frequency -1, hence the doubled capacity. The first and last sWords entries become the begin
     * and end stages, so only entries 1 to size-2 receive candidate tags.
     */
    protected void getFrom(CircularWordResultBuffer pWordItems, DicCore dictCore)
    {
        Iterator<WordResult> it = pWordItems.iterator();
        sWords = new ArrayString(pWordItems.getAvailable() * 2);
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
            POSQueue.Node pCur, head;
            POSQueue freqMap = dictUnknown.getHandle(sCurWord);
        
            if ( freqMap != null) {
                // nPOSCount is the number of stored tags plus one and smooths every cost in this
                // stage. For example, one stored tag with frequency 9 and context frequency 90
                // costs -log 10 + log 92, about 2.219.
                nPOSCount = freqMap.size() + 1;
                head = freqMap.getHead();
                for (pCur = head; pCur != null; pCur = pCur.next) {
                    Node n = new Node(pCur.item.pos, -Math.log(1+pCur.item.nFrequency)
                            + Math.log(context.getFrequency(pCur.item.pos) + nPOSCount));
                    stages[i].add(n);
                }    
            } else {
                nPOSCount = 1;
            }
            
            if (sWords.freq[i] < 0) {
                nFreq = dictCore.getTotalFreq(sCurWord);
            } else {
                nFreq = dictCore.getTotalFreq(sCurWord);
            }
            // guessPOS runs only when the core frequency is negative and no dictUnknown tag was
            // found, and it always adds tag 0, so every middle stage ends with at least one node.
            if (nFreq >= 0) {
                Node n = new Node((short)0, -Math.log(1+nFreq) + Math.log(context.getFrequency(0) + nPOSCount));
                stages[i].add(n);
            } else {
                if (stages[i].size == 0) {
                    guessPOS(i);
                }
            }
        }

        stages[i] = new ArrayNode(1);
        Node n = new Node((short)101, 0);
        stages[i].add(n);
    }
    
    /**
     * Fallback candidates, scored as reciprocals rather than logs. Tag 0 always gets
     * 1/(frequency+1). Words of two or more characters add 11 to 13 at 1/(8 × frequency), so a
     * frequency of 25 gives 0.005. A single character adds a second tag 0, tags 1 to 4 when it is
     * CJK or Chinese, and 11 to 13. An empty word keeps only tag 0.
     */
    protected void guessPOS(final int nIndex)
    {
        Node n = new Node((short)0, 1. / (context.getFrequency(0) + 1  ));
        stages[nIndex].add(n);

        int nLen = sWords.data[nIndex].length();
        
        if (nLen >= 2) {
            n = new Node((short) 11, 1 /(context.getFrequency(11) * 8.));
            stages[nIndex].add(n);
            n = new Node((short) 12, 1 / (context.getFrequency(12) * 8.));
            stages[nIndex].add(n);
            n = new Node((short) 13, 1 / (context.getFrequency(13) * 8.));
            stages[nIndex].add(n);            
        } else if(nLen == 1) {
        	n = new Node((short) 0, 1. / (context.getFrequency(0) + 1  ));
            stages[nIndex].add(n);
        	
            int nCharType = Utility.charType(sWords.data[nIndex].charAt(0));
            if ((nCharType == Utility.CT_CJK || nCharType == Utility.CT_CHINESE)) {
                n = new Node((short) 1, 1. / (context.getFrequency(1) + 1  ));
                stages[nIndex].add(n);
                n = new Node((short) 2, 1. / (context.getFrequency(2) + 1  ));
                stages[nIndex].add(n);
                n = new Node((short) 3, 1. / (context.getFrequency(3) + 1  ));
                stages[nIndex].add(n);
                n = new Node((short) 4, 1. / (context.getFrequency(4) + 1  ));
                stages[nIndex].add(n);
            }
            
            n = new Node((short) 11, 1 /(context.getFrequency(11) * 8.));
            stages[nIndex].add(n);
            n = new Node((short) 12, 1 / (context.getFrequency(12) * 8.));
            stages[nIndex].add(n);
            n = new Node((short) 13, 1 / (context.getFrequency(13) * 8.));
            stages[nIndex].add(n);   
        }
    }
 
    int nStart, nEnd;
    int startPosition, endPosition;
    short[] bestTag;
    
    /**
     * Must run before next(). Scanning restarts at index 1, with character offsets counted from
     * the end of the first entry.
     */
    public void POSTagging(CircularWordResultBuffer pWordItems, DicCore dictCore)
    {    
        getFrom(pWordItems, dictCore);
        bestTag = getBestPOS();
        startPosition = sWords.data[0].length();
        endPosition = startPosition;
        nStart = 1; nEnd = 1;
    }
    
    /**
     * Reused by every next() call, so each call overwrites the WordDesc returned before.
     */
    WordDesc wordDesc = new WordDesc(); 
    /**
     * A span opens on a tag 1 or 2 and absorbs the following 2s, then the following 3s; other tags
     * are skipped one word at a time. dPanelty starts at 1 and gains 1 for each 1 after the
     * second, for each 3 after the first, and for a span opening with 2. For example, tags
     * 1,1,1,3,3 then 101 yield dPanelty 3, adding log 3.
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
