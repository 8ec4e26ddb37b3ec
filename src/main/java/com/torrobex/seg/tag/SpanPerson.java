/*
 * Tags a segmented sentence with person-name roles and reports spans whose tag pattern matches a
 * TagDic entry, scored as candidate names. POSTagging builds the word list, merging adjacent words
 * that together form a dictionary entry, and fills a lattice of candidate tags per word. It then
 * runs a minimum-cost pass whose transition cost also rewards tone patterns of leading characters.
 * next() enumerates matching spans one per call and, when asked, records given names in an AVL
 * tree that cnNameSplit consults.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.WordList;
import com.torrobex.seg.segment.WordResult;
import com.torrobex.seg.utility.AVLTreeS;
import com.torrobex.seg.utility.ArrayString;
import com.torrobex.seg.utility.ContextStatPerson;
import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.Dictionary;
import com.torrobex.seg.utility.POSQueue;
import com.torrobex.seg.utility.Utility;

import java.util.Iterator;

public class SpanPerson {
    public static Dictionary dictUnknown = Dictionary.getDicPerson();
    public static ContextStatPerson context = ContextStatPerson.getInstance();
    private ArrayNode[] stages;
    /**
     * Given names collected by next() when segName is set; cnNameSplit uses it to accept a split.
     * POSTagging with segName replaces it with an empty tree.
     */
    private AVLTreeS givenName;
    protected static short beginTag = 100;

    private static TagDic tagdic = TagDic.getInstance();

    /**
     * Tag checked in dictUnknown when cnNameSplit tests leading characters.
     */
    private static short NAME_TAG = 1;

    /**
     * Per-character tone lookup and a weight table over tone pairs or triples, both used by
     * computePinyinPossibility.
     */
    private static CharTone charTone = CharTone.getInstance();
    private static FourTree nrTone = FourTree.getInstance();

    short[] bestTag;//the best tag sequence for the input
    ArrayString sWords;//the list of words in the span
    /**
     * Reused match holder for TagDic.checkPrefix in next(); POSTagging resets it.
     */
    TagDic.PrefixRet sWordMatch;
    /**
     * Character offsets of the span [j, k) that next() is examining.
     */
    int start, end;

    public SpanPerson() {
        this.givenName = new AVLTreeS();
    }


    /**
     * Accepts 2 to 4 Chinese characters. Surname and given name are appended to
     * the caller's buffers, which should come in empty; on false they may hold partial text.
     */
    public boolean cnNameSplit(String sPersonName, StringBuffer sSurname, StringBuffer sSurname2, StringBuffer sGivenName) {
        int nSurNameLen = 2;
        int nLen = sPersonName.length();
        if (nLen < 2 || nLen > 4) {
            return false;
        }

        int i;
        String name;
        for (i = 0; i < nLen; ++i) {
            int nCharType = Utility.charType(sPersonName.charAt(i));
            if ((nCharType != Utility.CT_CHINESE && nCharType != Utility.CT_CJK)) {
                return false;
            }
        }

        //双姓
        sSurname.append(sPersonName.substring(0, nSurNameLen));
        // Two-character surname: the rest becomes the given name. A two-character input leaves
        // nothing and is rejected.
        if (dictUnknown.isExist(sSurname.toString(), NAME_TAG)) {
            name = sPersonName.substring(nSurNameLen);
            sGivenName.append(name);
            if ("".equals(name)) {
                return false;
            }
        } else
        {
            //单姓
            sSurname.deleteCharAt(1);
            nSurNameLen = 1;
            if (dictUnknown.isExist(sSurname.toString(), NAME_TAG)) {
                // Only a four-character input gets here. The three remaining characters are
                // accepted if the tree holds them. Otherwise, if the second character also passes
                // the surname check, it goes to sSurname2 and the last two become the given name,
                // with no tree check.
                if (nLen > 3) {
                    if (givenName.find(sPersonName.substring(nSurNameLen))) {
                        sGivenName.append(sPersonName.substring(nSurNameLen));
                        return true;
                    }

                    if (dictUnknown.isExist(sPersonName.substring(nSurNameLen, nSurNameLen + 1), NAME_TAG)) {
                        sSurname2.append(sPersonName.charAt(nSurNameLen));
                        sGivenName.append(sPersonName.substring(nSurNameLen + 1));
                        return true;
                    }
                } else {
                    name = sPersonName.substring(nSurNameLen);
                    sGivenName.append(name);
                    if ("".equals(name)) {
                        return false;
                    }
                }
            } else {
                return false;    //不是人名
            }
        }

        // The other paths succeed only if the given name was recorded earlier in givenName.
        return givenName.find(sGivenName.toString());
    }

    //获取所有词
    protected ArrayString getFrom(CircularWordResultBuffer pWordItems, DicCore dictCore, WordList graphOptimum) {
        // The caller stores the returned list in the sWords field, which disamb reads.
        Dictionary.PrefixRet sWordMatch = new Dictionary.PrefixRet(null, null);
        ArrayString sWords = new ArrayString(pWordItems.getAvailable() * 2);
        String sCurWord = "";

        Iterator<WordResult> it =pWordItems.iterator();
        WordResult wordResult= it.next();
        WordResult nextWord= null;
        while(wordResult!=null) {
            if(dictUnknown.splitDic.isExist(wordResult.word)) {
                //拆分字串
                sCurWord=wordResult.word.substring(0, 1);
                sWords.add(sCurWord, -1);
                sCurWord=wordResult.word.substring(1);
                sWords.add(sCurWord, -1);
                wordResult= it.next();
                continue;
            }

            // A word that is not even a prefix of a dictionary entry is added unchanged.
            dictUnknown.checkPrefix(wordResult.word, sWordMatch);
            if (sWordMatch.value == Dictionary.Prefix.MisMatch) {
                sWords.add(wordResult.word, wordResult.fee);
                wordResult= it.next();
                continue;
            }

            //与下一个词连起来完整匹配时，合并为一个词
            nextWord= it.next();
            if(nextWord!=null) {
                dictUnknown.checkPrefix(wordResult.word + nextWord.word, sWordMatch);
                if (sWordMatch.value == Dictionary.Prefix.Match) {
                    sWords.add(wordResult.word + nextWord.word, wordResult.fee);
                    wordResult= it.next();
                    continue;
                } else {
                    sWords.add(wordResult.word, wordResult.fee);
                    wordResult= nextWord;
                }
            }
            else{
                // With no next item, the current word is the last one and the loop ends here.
                sWords.add(wordResult.word, wordResult.fee);
                break;
            }

        }

        //此处创建出分词图中每个原子节点的储存空间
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
            // Split pieces (frequency -1) take the core dictionary total; other words keep the
            // segmenter's value.
            if (sWords.freq[i] < 0) {
                nFreq = dictCore.getTotalFreq(sCurWord);
            } else {
                nFreq = sWords.freq[i];
            }

            if (nFreq >= 0.0) {
              // The tag-0 cost uses twice the tag-0 frequency inside the log, which raises it
              // above what the listed-tag formula would give.
              Node n=new Node((short) 0,-Math.log((1.0 + nFreq))+ Math.log(context.getFrequency(0) * 2.0 + nPOSCount));
              stages[i].add(n);

            } else {
                // guessPOS fills the stage only when nothing was added, and it always adds at
                // least one node, so each interior stage has a candidate.
                if (stages[i].size == 0) {
                    guessPOS(sWords.data[i], stages[i]);
                }
            }
        }
        stages[i] = new ArrayNode(1);
        Node n = new Node((short) 101, 0.0);
        stages[i].add(n);
        return sWords;
    }

    /**
     * Fallback candidates with reciprocal costs. A word contained in the string "××" gets only tag
     * 6. Any other word gets tag 0, plus tags 11 to 13 if it has two or more characters. A single
     * character also gets tags 1 to 4 first, but only if it is Chinese or CJK.
     */
    protected void guessPOS(String word, ArrayNode stage) {        //处理特殊词：××

        if ("××".indexOf(word)>=0) {
            Node n = new Node((short) 6,1.0 / (context.getFrequency(6) + 1.0));
            stage.add(n);
        } else {
            Node n = new Node((short) 0,1.0 / (context.getFrequency(0) + 1.0));
            stage.add(n);

            int nLen = word.length();
            if (nLen >= 2) {
                n = new Node((short) 11,1.0 / (context.getFrequency(11) * 8.0));
                stage.add(n);
                n = new Node((short) 12,1.0 / (context.getFrequency(12) * 8.0));
                stage.add(n);
                n = new Node((short) 13,1.0 / (context.getFrequency(13) * 8.0));
                stage.add(n);
            } else if (nLen == 1) {
                int nCharType = Utility.charType(word.charAt(0));
                if (nCharType == Utility.CT_CJK || nCharType == Utility.CT_CHINESE) {
                    n = new Node((short) 1,1.0 / (context.getFrequency(1) + 1.0));
                    stage.add(n);

                    n = new Node((short) 2,1.0 / (context.getFrequency(2) + 1.0));
                    stage.add(n);

                    n = new Node((short) 3,1.0 / (context.getFrequency(3) + 1.0));
                    stage.add(n);

                    n = new Node((short) 4,1.0 / (context.getFrequency(4) + 1.0));
                    stage.add(n);
                }
                n = new Node((short) 11,1.0 / (context.getFrequency(11) * 8.0));
                stage.add(n);
                n = new Node((short) 12,1.0 / (context.getFrequency(12) * 8.0));
                stage.add(n);
                n = new Node((short) 13,1.0 / (context.getFrequency(13) * 8.0));
                stage.add(n);
            }
        }

    }



    /**
     * Sums log(tag frequency + 1) - log(word frequency under its tag + 1) over words nStartPos to
     * nEndPos-1 of the given list, looking frequencies up in dictUnknown.
     */
    protected double computePossibility(int nStartPos, int nEndPos, short[] bestTag, ArrayString sWords) {
        double dRetValue = 0;
        for (int i = nStartPos; i < nEndPos; ++i) {
            int nFreq = dictUnknown.getFreq(sWords.data[i], bestTag[i]);
            double dPOSPoss = Math.log(context.getFrequency(bestTag[i]) + 1.0) - Math.log(nFreq + 1);
            dRetValue += dPOSPoss;
        }
        return dRetValue;
    }

    /**
     * Tone weight for a tag context. Tags 1 then 4 weigh the tones of c1 and c2, and tags 1, 2, 3
     * weigh all three. Every other combination returns 0, including tag2 of 4 after a tag other
     * than 1.
     */
    public double computePinyinPossibility(short tag1, short tag2, short tag3, char c1, char c2, char c3) {

        if (tag2 == 4) {
            if (tag1 == 1) {
                return nrTone.getWeight(charTone.getTone(c1), charTone.getTone(c2));
            }
        } else if (tag3 == 3 && tag2 == 2 && tag1 == 1) {
            return nrTone.getWeight(charTone.getTone(c1), charTone.getTone(c2), charTone.getTone(c3));
        }
        return 0.0;
    }

    /**
     * Minimum-cost pass over the lattice: each node keeps the predecessor with the lowest
     * transition cost plus accumulated cost, and adds that cost to its own. From stage 2 on, the
     * tone weight is subtracted, so favoured tone patterns cost less. The tag two steps back is
     * the predecessor's already chosen bestPrev, and the tone characters are the first characters
     * of words i-2, i-1 and i.
     */
    protected void disamb() {
        Node nMinCandidate = null;
        for (int i = 1; i < stages.length; ++i) {
            for (int j = 0; j < stages[i].size; ++j) {
                double dMinFee = Double.MAX_VALUE;
                //节点前序和后序之间的标注可能性
                for (int k = 0; k < stages[i - 1].size; ++k) {

                    double dTmp = -Math.log(context.getContextPossibility(stages[i - 1].data[k].tag, stages[i].data[j].tag));
                    dTmp += stages[i - 1].data[k].dFrequency;
                    // Stage 0 nodes have no bestPrev, so the tone term starts at stage 2.
                    if (i >= 2) {
                        double ret = computePinyinPossibility(
                                stages[i-1].data[k].bestPrev.tag,
                                stages[i-1].data[k].tag,
                                stages[i].data[j].tag,
                                sWords.data[i-2].charAt(0),
                                sWords.data[i-1].charAt(0),
                                sWords.data[i].charAt(0)
                        );
                        dTmp -= ret;
                    }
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
     * Runs disamb and follows bestPrev back from the single end-tag node, filling tags down to
     * index 1; index 0 keeps the default 0.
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

    public void POSTagging(CircularWordResultBuffer pWordItems, DicCore dictCore, Dictionary dictUnknown, boolean segName, WordList graphOptimum) {
        // The word list must be stored in the field before getBestPOS, because disamb reads it.
        sWords = getFrom(pWordItems, dictCore, graphOptimum);
        bestTag = getBestPOS();
        sWordMatch = new TagDic.PrefixRet(null, -1.0);
        end = start = sWords.data[0].length();
        if (segName) {
            this.givenName = new AVLTreeS();
        }
        // Resets the span cursor to j = k = 1, with both offsets just after word 0.
        j = 1;
        k = 1;
    }

    WordDesc wordDesc=new WordDesc();
    /**
     * j is the first word of the candidate span and k is one past its last. next() grows k one
     * word at a time, and once k reaches the end it moves j on by one.
     */
    int j, k;

    /**
     * Returns the next span [j, k) that TagDic reports as a full match, or null once every start j
     * is used up. The score is -log of the match weight plus computePossibility. Spans can
     * overlap, because the search resumes by lengthening the span just returned. Example: starting
     * from j = k = 1, the first call checks [1, 2), then [1, 3), and so on.
     */
    public WordDesc next(boolean segName) {
        do {
            if (k >= bestTag.length) {
                // start moves past word j before j advances, so start stays the offset of word j.
                start += sWords.data[j].length();

                j++;
                if (j >= bestTag.length) {
                    return null;
                }

                end = start + sWords.data[j].length();
                k = j + 1;
            } else {
                end += sWords.data[k].length();
                ++k;
            }

            tagdic.checkPrefix(bestTag, j, k, sWordMatch);
            // Any result other than Match goes on to the next longer span.
            if (sWordMatch.value == TagDic.Prefix.MisMatch) {
                continue;
            } else if (sWordMatch.value == TagDic.Prefix.Match) {
                // A one-word span whose following tag is 12 is returned without recording names.
                if (k - j == 1 && bestTag[k] == 12) {
                    wordDesc.start=start;
                    wordDesc.end=end;
                    wordDesc.possibility=-Math.log(sWordMatch.data) + computePossibility(j, k, bestTag, sWords);
                    return wordDesc;
                }

                //添加孤立中国人名
                wordDesc.start=start;
                wordDesc.end=end;
                wordDesc.possibility=-Math.log(sWordMatch.data) + computePossibility(j, k, bestTag, sWords);
                // With segName, certain match weights record names. For the three listed weights,
                // the two words ending at k-1 are joined and stored. For the fourth weight, the
                // word at k is stored. cnNameSplit later accepts given names found here.
                if (segName) {
                    String name;
                    if (sWordMatch.data == 0.656624 || sWordMatch.data == 0.003606 || sWordMatch.data == 0.000042) {
                        name = "";
                        for (int n = k - 2; n < k; ++n) {
                            name += sWords.data[n];
                        }
                        givenName.insert(name);
                    } else if (sWordMatch.data == 0.000021) {
                        name = sWords.data[k];
                        givenName.insert(name);
                    }
                }

                return wordDesc;
            }
        } while (true);
    }

}
