/*
 * Tags a segmented sentence with role labels using a lattice of candidate tags, then scans the
 * chosen tag sequence for runs that form unknown words. POSTagging drives the work. getFrom turns
 * the word buffer into sWords and one ArrayNode stage per word, each with candidate costs.
 * getBestPOS runs the minimum-cost pass in disamb and traces back through bestPrev into bestTag.
 * next() then walks bestTag and returns one span per call as character offsets plus a score, while
 * POSRecognize does the same scan in one pass into a list. Cursor fields carry state between
 * next() calls, so POSTagging must run first.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.WordResult;
import com.torrobex.seg.utility.ArrayString;
import com.torrobex.seg.utility.ContextStatOrg;
import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.Dictionary;
import com.torrobex.seg.utility.POSQueue;
import com.torrobex.seg.utility.Utility;

import java.util.Iterator;

public class SpanOrg {

    /**
     * Shared singletons: tag frequencies and tag-to-tag transition probabilities come from
     * context, and word-by-tag frequencies from dictUnknown.
     */
    public static ContextStatOrg context = ContextStatOrg.getInstance();
    public static Dictionary dictUnknown = Dictionary.getDicOrg();
    /**
     * One stage per entry of sWords. Stage 0 holds only the begin tag and the last stage only tag
     * 101. disamb overwrites each node's dFrequency with its accumulated path cost.
     */
    private ArrayNode[] stages;
    public ArrayString sWords;

    /**
     * Sentinel tag placed as the sole candidate of stage 0.
     */
    protected static short beginTag = 100;

    int nStart;//start word index of the current span
    int nEnd;//end word index of the current span
    int startPosition;//the offset of this span in its doc.
    int endPosition;
    /**
     * Filled by getBestPOS. Index 0 stays at its default 0, and every scan starts at index 1.
     */
    short[] bestTag;

    /**
     * Sums, over words nStartPos to nEndPos-1, log(tag frequency + 1) - log(word frequency under
     * that tag + 1), so words often seen with their tags score lower. Example: a tag frequency of
     * 99 and a word frequency of 9 add log 100 - log 10, about 2.30.
     */
    protected double computePossibility(int nStartPos, int nEndPos, Dictionary dict, short[] bestTag) {
        double dRetValue = 0;
        for (int i = nStartPos; i < nEndPos; ++i) {
            int nFreq = dict.getFreq(sWords.data[i], bestTag[i]);
            dRetValue += Math.log(context.getFrequency(bestTag[i]) + 1.0) - Math.log(nFreq + 1.0);
        }
        return dRetValue;
    }

    /**
     * Forward pass of a minimum-cost path search. For each node at stage i, every node of stage
     * i-1 is costed as -log of the transition probability plus that node's accumulated cost. The
     * cheapest becomes bestPrev, and its cost is added to the node's own candidate cost. Costs
     * accumulate in place, so the pass must run once per getFrom.
     */
    protected void disamb() {
        Node nMinCandidate = null;
        for (int i = 1; i < stages.length; ++i) {
            for (int j = 0; j < stages[i].size; ++j) {
                double dMinFee = Double.MAX_VALUE;
                for (int k = 0; k < stages[i - 1].size; ++k) {
                    double dTmp = -Math.log(context.getContextPossibility(stages[i - 1].data[k].tag, stages[i].data[j].tag));
                    dTmp += stages[i - 1].data[k].dFrequency;
                    if (dTmp < dMinFee) {
                        nMinCandidate = stages[i - 1].data[k];
                        dMinFee = dTmp;
                    }
                }
                stages[i].data[j].bestPrev = nMinCandidate;
                stages[i].data[j].dFrequency += dMinFee;
            }
        }
    }

    /**
     * Runs disamb, then follows bestPrev links back from the single node of the last stage,
     * writing tags from the end toward index 1.
     */
    protected short[] getBestPOS() {
        short[] bestTag = new short[stages.length];
        disamb();
        int i = stages.length - 1;
        bestTag[i] = stages[i].data[0].tag;
        Node n = stages[i].data[0].bestPrev;
        for (i--; i > 0; --i) {
            bestTag[i] = n.tag;
            n = n.bestPrev;
        }
        return bestTag;
    }

    protected void getFrom(CircularWordResultBuffer pWordItems, DicCore dictCore, Dictionary dictUnknown) {
        // Capacity is twice the item count because a word listed in splitDic becomes two entries.
        sWords = new ArrayString(pWordItems.getAvailable() * 2);
        String sCurWord = "";

        Iterator<WordResult> it =pWordItems.iterator();
        WordResult wordResult= it.next();
        // The loop ends when the iterator returns null after the last item.
        while(wordResult!=null)  {
            if(!dictUnknown.splitDic.isExist(wordResult.word)) {
                sWords.add(wordResult.word,wordResult.fee);
            }
            else{   //拆分字串
                // Split pieces carry frequency -1 instead of the segmenter's fee.
                sWords.add(wordResult.word.substring(0, 1), -1);
                sWords.add(wordResult.word.substring(1), -1);
            }
            wordResult= it.next();
        }

        // The first and last words get no dictionary lookup: stage 0 holds the begin tag and the
        // last stage holds tag 101, which anchors the lattice at both ends.
        stages = new ArrayNode[sWords.size];
        stages[0] = new ArrayNode(1);
        Node node=new Node(beginTag, 0.0);
        stages[0].add(node);

        int i;
        for (i = 1; i < stages.length - 1; ++i) {
            stages[i] = new ArrayNode(1);
            sCurWord = sWords.data[i];
            POSQueue freqMap = dictUnknown.getHandle(sCurWord);
            int nPOSCount;
            if (freqMap != null) {
                // Each listed tag costs -log(1 + word frequency under the tag) + log(tag frequency
                // + nPOSCount). Example: a word frequency of 9, a tag frequency of 98 and two
                // listed tags (nPOSCount 3) give -log 10 + log 101, about 2.31.
                nPOSCount = freqMap.size() + 1;//在列表中找到该词,则总词数加1

                for (POSQueue.Node pCur = freqMap.getHead(); pCur != null; pCur = pCur.next) {
                    Node n=new Node(pCur.item.pos,
                            -Math.log((1 + pCur.item.nFrequency))+ Math.log(context.getFrequency(pCur.item.pos) + nPOSCount)
                    );
                    stages[i].add(n);
                }
            } else {//在列表中没有找到该词
                nPOSCount = 1;
            }

            double nFreq;
            if (sWords.freq[i] < 0) {
                nFreq = dictCore.getTotalFreq(sCurWord);
            } else {
                nFreq = dictCore.getTotalFreq(sCurWord);
            }

            // A non-negative core-dictionary total adds tag 0 with the same cost form. Otherwise
            // guessPOS runs only when no listed tag was added, so every interior stage ends up
            // with at least one candidate.
            if (nFreq >= 0.0) {
                Node n = new Node((short) 0,-Math.log((1.0 + nFreq))+ Math.log(context.getFrequency(0) + nPOSCount));
                stages[i].add(n);
            } else {
                if (stages[i].size == 0) {
                    guessPOS(i);
                }
            }
        }
        stages[i] = new ArrayNode(1);
        // The end tag 101 at zero cost also stops the inner while loops of the scans before they
        // run past bestTag.
        Node n = new Node((short) 101, 0.0);
        stages[i].add(n);
    }

    /**
     * Fallback candidates for an unlisted word. These costs are reciprocals of context
     * frequencies, not the log form used in getFrom. Tags 1 to 4 are offered only for a single
     * Chinese character.
     */
    protected void guessPOS(int nIndex) {
        Node n = new Node((short) 0,1.0 / (context.getFrequency(0) + 1.0));
        stages[nIndex].add(n);
        // Words of two or more characters get tags 11 to 13, each costed at one over eight times
        // the tag frequency. An empty word keeps only tag 0.
        int nLen = sWords.data[nIndex].length();
        if (nLen >= 2) {
            n = new Node((short) 11,1.0 / (context.getFrequency(11) * 8.0));
            stages[nIndex].add(n);
            n = new Node((short) 12,1.0 / (context.getFrequency(12) * 8.0));
            stages[nIndex].add(n);
            n = new Node((short) 13,1.0 / (context.getFrequency(13) * 8.0));
            stages[nIndex].add(n);
        } else if (nLen == 1) {
            n = new Node((short) 0,1.0 / (context.getFrequency(0) + 1.0));
            stages[nIndex].add(n);
            int nCharType = Utility.charType(sWords.data[nIndex].charAt(0));
            if (nCharType == Utility.CT_CJK || nCharType == Utility.CT_CHINESE) {
                n = new Node((short) 1,1.0 / (context.getFrequency(1) + 1.0));
                stages[nIndex].add(n);

                n = new Node((short) 2,1.0 / (context.getFrequency(2) + 1.0));
                stages[nIndex].add(n);

                n = new Node((short) 3,1.0 / (context.getFrequency(3) + 1.0));
                stages[nIndex].add(n);

                n = new Node((short) 4,1.0 / (context.getFrequency(4) + 1.0));
                stages[nIndex].add(n);
            }

            n = new Node((short) 11,1.0 / (context.getFrequency(11) * 8.0));
            stages[nIndex].add(n);
            n = new Node((short) 12,1.0 / (context.getFrequency(12) * 8.0));
            stages[nIndex].add(n);
            n = new Node((short) 13,1.0 / (context.getFrequency(13) * 8.0));
            stages[nIndex].add(n);
        }
    }

    /**
     * Scans bestTag from index 1 and groups two kinds of run into one span each: a run starting at
     * tag 1 (one or more 1s, then any 2s, then any 3s) or a run starting at tag 2 (2s, then any
     * 3s). Offsets are counted from the end of word 0's text. Each span is scored with
     * computePossibility against placeDict plus log(dPanelty).
     */
    protected ArrayWordDesc POSRecognize(DicCore dictCore, Dictionary placeDict, short[] bestTag) {
        ArrayWordDesc unknownWords = new ArrayWordDesc(5);
        double dPanelty = 1.0;
        int nStart = 1;
        int nEnd = 1;

        int startPosition = sWords.data[0].length();
        int endPosition = startPosition;

        // When bestTag comes from getBestPOS, its last entry is 101, so none of the inner while
        // loops can read past the array.
        while (nEnd < bestTag.length) {
            if (bestTag[nEnd] == 1) {
                nStart = nEnd;
                startPosition = endPosition;
                endPosition += sWords.data[nEnd].length();
                ++nEnd;

                // The first extra 1 is free; each 1 from the third one on adds one to the penalty.
                while (bestTag[nEnd] == 1) {
                    if (nEnd > nStart + 1) {
                        dPanelty += 1.0;
                    }
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
                while (bestTag[nEnd] == 2) {
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
                int nTemp = nEnd;
                // The first 3 is free; each further 3 adds one.
                while (bestTag[nEnd] == 3) {
                    if (nEnd > nTemp) {
                        dPanelty += 1.0;
                    }
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
            } else if (bestTag[nEnd] == 2) {
                // A span that opens with tag 2 is penalised by one at once.
                dPanelty += 1.0;
                nStart = nEnd;
                startPosition = endPosition;
                endPosition += sWords.data[nEnd].length();
                ++nEnd;
                while (bestTag[nEnd] == 2) {
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
                int nTemp = nEnd;
                while (bestTag[nEnd] == 3) {
                    if (nEnd > nTemp) {
                        dPanelty += 1.0;
                    }
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
            }

            // Example: tags 0,1,2,3,0,101 over one-character words give one span over words 1 to
            // 3, at offsets 1 to 4, with penalty 1, so log(dPanelty) is 0.
            if (nEnd > nStart) {
                WordDesc wordDesc=new WordDesc();
                wordDesc.start=startPosition;
                wordDesc.end=endPosition;
                wordDesc.possibility=computePossibility(nStart, nEnd, placeDict, bestTag) + Math.log(dPanelty);
                unknownWords.add(wordDesc);
                nStart = nEnd;
                startPosition = endPosition;
            } else {
                // A word outside any span only moves the offset forward.
                endPosition += sWords.data[nEnd].length();
                ++nEnd;
                nStart = nEnd;
            }
        }
        return unknownWords;
    }

    /**
     * Must run before next(). It rebuilds sWords, the lattice and bestTag, then resets the cursor
     * to word 1, with offsets starting after word 0's text.
     */
    public void POSTagging(CircularWordResultBuffer pWordItems, DicCore dictCore) {
        getFrom(pWordItems, dictCore, dictUnknown);
        bestTag = getBestPOS();

        startPosition = sWords.data[0].length();
        endPosition = startPosition;

        nStart = 1;
        nEnd = 1;
    }
    /**
     * A single instance is reused by every next() call and its fields are overwritten, so a caller
     * that keeps results must copy them before calling next() again.
     */
    WordDesc wordDesc=new WordDesc();

    /**
     * Resumes the POSRecognize scan from the cursor fields and returns the next span, or null once
     * bestTag is exhausted. Scores use dictUnknown, and the penalty restarts at 1 on each call.
     */
    public WordDesc next(){
        double dPanelty = 1.0;
        while (nEnd < bestTag.length) {
            if (bestTag[nEnd] == 1) {
                nStart = nEnd;
                startPosition = endPosition;
                endPosition += sWords.data[nEnd].length();
                ++nEnd;

                while (bestTag[nEnd] == 1) {
                    if (nEnd > nStart + 1) {
                        dPanelty += 1.0;
                    }
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
                while (bestTag[nEnd] == 2) {
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
                int nTemp = nEnd;
                while (bestTag[nEnd] == 3) {
                    if (nEnd > nTemp) {
                        dPanelty += 1.0;
                    }
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
            } else if (bestTag[nEnd] == 2) {
                dPanelty += 1.0;
                nStart = nEnd;
                startPosition = endPosition;
                endPosition += sWords.data[nEnd].length();
                ++nEnd;
                while (bestTag[nEnd] == 2) {
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
                int nTemp = nEnd;
                while (bestTag[nEnd] == 3) {
                    if (nEnd > nTemp) {
                        dPanelty += 1.0;
                    }
                    endPosition += sWords.data[nEnd].length();
                    ++nEnd;
                }
            }

            if (nEnd > nStart) {
                wordDesc.start=startPosition;
                wordDesc.end=endPosition;
                wordDesc.possibility=computePossibility(nStart, nEnd, dictUnknown, bestTag) + Math.log(dPanelty);
                // nStart and startPosition now point past this span, so the next call continues
                // right after it.
                nStart = nEnd;
                startPosition=endPosition;
                return wordDesc;
            } else {
                endPosition += sWords.data[nEnd].length();
                ++nEnd;
                nStart = nEnd;
            }
        }
        return null;
    }
}
