/*
 * Marks proper names in the best-path word graph as unknown words. Recognition calls
 * roleTag.POSTagging once on the segmentation result and then takes spans from roleTag.next()
 * until it returns null. It maps each span's character offsets onto atom indices and writes a
 * cheaper span into graphOptimum with this class's POS value and flag.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.SegGraph;
import com.torrobex.seg.segment.WordList;
import com.torrobex.seg.utility.DicCore;

public class UnknowWordOrg
{
    private SpanOrg roleTag = new SpanOrg();

    private static final short POS = -28282;

    private final static String unknownFlag = "未??专";

    /**
     * 在词网上进行专名识别，把识别出的专名在graphOptimum中标为未知词，方便词性标注的处理。
     * 返回真表示找到专名。
     */
    public boolean Recognition(CircularWordResultBuffer pWordSegResult,
                               WordList graphOptimum, SegGraph graphSeg, DicCore dictCore)
    {
        int nCurAtom;
        int nAtomStart, nAtomEnd;

        int nextJ = 0, nextStart = 0, nStartPos;

        boolean find = false;

        roleTag.POSTagging(pWordSegResult, dictCore);

        WordDesc wordFound;

        for (;;)
        {
            wordFound = roleTag.next();

            if (wordFound == null)
                break;

            // 从上一次找到的位置继续定位起始原子
            for (nCurAtom = nextJ, nStartPos = nextStart; nCurAtom < graphOptimum.head.length
                    && nStartPos < wordFound.start; nCurAtom++)
                nStartPos += graphSeg.atom[nCurAtom].length();
            // Atom lengths are summed until the offset reaches the start, so a start inside an
            // atom rounds up to the next atom. With lengths 1,2,1 and start 2, the offset runs 0,
            // 1, 3 and the start atom is 2.
            nAtomStart = nCurAtom;
            nextJ = nCurAtom;
            nextStart = nStartPos;

            for (; nCurAtom < graphOptimum.head.length
                    && nStartPos < wordFound.end; nCurAtom++)
                nStartPos += graphSeg.atom[nCurAtom].length();
            nAtomEnd = nCurAtom;

            if (nAtomStart < nAtomEnd)
            {
                double dValue = graphOptimum.getElementValue(nAtomStart,
                        nAtomEnd);
                // Lower is better here: the edge is replaced only when the span's possibility is
                // strictly smaller than the graph's current value.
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
