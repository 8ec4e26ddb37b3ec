/*
 * Marks person names found by SpanPerson in the best-path word graph as unknown words, using the
 * same offset-to-atom mapping as the other recognisers. The whole pass is skipped when
 * graphOptimum.hasNr is false. Otherwise the tagger is given the shared person dictionary, segName
 * and graphOptimum, then drained span by span, with segName also passed to each next() call.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.SegGraph;
import com.torrobex.seg.segment.WordList;
import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.Dictionary;

public class UnknowWordPerson
{
    public SpanPerson roleTag = new SpanPerson();

    private static final short POS = -28274;

    private final static String unknownFlag = "未??人";

    /**
     * Loaded once when the class initialises and shared by every instance.
     */
    public static Dictionary dict = Dictionary.getDicPerson();

    /**
     * 在词网上进行人名识别，把识别出的人名在graphOptimum中标为未知词，方便词性标注的处理。
     * 返回真表示找到人名。
     */
    public boolean Recognition(CircularWordResultBuffer pWordSegResult,
                               WordList graphOptimum, SegGraph graphSeg,
                               DicCore dictCore, boolean segName)
    {
        int nCurAtom;
        int nAtomStart, nAtomEnd;

        int nextJ = 0, nextStart = 0, nStartPos;

        boolean find = false;
        if (!graphOptimum.hasNr)
            return false;

        WordDesc wordFound;

        roleTag.POSTagging(pWordSegResult, dictCore, dict, segName,
                graphOptimum);
        for (;;)
        {
            wordFound = roleTag.next(segName);

            if (wordFound == null)
                break;

            // 从上一次找到的位置继续定位起始原子
            for (nCurAtom = nextJ, nStartPos = nextStart; nCurAtom < graphOptimum.head.length
                    && nStartPos < wordFound.start; nCurAtom++)
                nStartPos += graphSeg.atom[nCurAtom].length();
            nAtomStart = nCurAtom;
            // The cursor is kept between spans and never moves back, so a span starting before the
            // previous one would be placed at the previous start atom.
            nextJ = nCurAtom;
            nextStart = nStartPos;

            for (; nCurAtom < graphOptimum.head.length
                    && nStartPos < wordFound.end; nCurAtom++)
                nStartPos += graphSeg.atom[nCurAtom].length();
            // End is exclusive: for start 1, end 4 and atom lengths 1,2,1,1, the offsets run 1, 3,
            // 4, covering atoms 1 and 2.
            nAtomEnd = nCurAtom;

            if (nAtomStart < nAtomEnd)
            {
                double dValue = graphOptimum.getElementValue(nAtomStart,
                        nAtomEnd);
                if (dValue > wordFound.possibility)
                {
                    graphOptimum.setElement(nAtomStart, nAtomEnd,
                            wordFound.possibility, POS, unknownFlag, null, -1);

                    find = true;
                }
            }

        }

        return find;
    }

}
