/*
 * Recognises place names on the best-path word graph and measures place-name suffixes.
 * PostfixSplit checks a word's ending against three suffix sets, longest first, and placeSplit
 * uses the resulting count to cut a name into body and suffix. Recognition runs SpanPlace over the
 * segmentation result and maps each returned span from character offsets to atom indices. It
 * writes the span into graphOptimum as an unknown word when its possibility is lower than the
 * current edge value.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.SegGraph;
import com.torrobex.seg.segment.WordList;
import com.torrobex.seg.utility.AVLTree;
import com.torrobex.seg.utility.AVLTreeS;
import com.torrobex.seg.utility.DicCore;
import com.torrobex.seg.utility.Dictionary;
import com.torrobex.seg.utility.Utility;

public class UnknowWordPlace
{
    private SpanPlace roleTag = new SpanPlace();

    private static final short POS = -28275;

    private final static String unknownFlag = "未??地";

    /**
     * Loaded at class initialisation and shared by all instances.
     */
    public static Dictionary dict = Dictionary.getDicPlace();

    // 二字后缀字符
    public static String[] postfix2 = { "半岛", "草原", "大堤", "大坝", "大桥", "地区",
            "公国", "帝国", "王国", "联邦", "港口", "高原", "公路", "公园", "谷地", "广场", "国道",
            "海峡", "峡谷", "胡同", "机场", "码头", "煤矿", "牧场", "农场", "盆地", "平原", "丘陵",
            "群岛", "沙漠", "沙洲", "山脉", "山丘", "水库", "隧道", "特区", "铁路", "新村", "雪峰",
            "盐场", "盐湖", "渔场", "政府", "公司", "大楼", "大厦", "政协", "酒家", "中心",
            "商场", "宾馆" };
    /**
     * Built from postfix2 when the class loads; PostfixSplit looks up a word's last two characters
     * here.
     */
    public static final AVLTreeS POSTFIX_MUTIPLE2 = Utility
            .loadSet(postfix2);

    // 三字后缀字符
    public static String[] postfix3 = { "大公国", "直辖市", "自治区", "自治县",
            "自治州", "合众国", "酋长国", "教皇国", "苏丹国", "共和国" };
    public static final AVLTreeS POSTFIX_MUTIPLE3 = Utility
            .loadSet(postfix3);

    // 一字后缀字符
    private static final AVLTree POSTFIX_SINGLE = Utility
            .loadSet("\u90a6\u5821\u57ce\u6c60\u9053\u5824\u5e97\u6d1e\u6e21\u5cf0\u5e9c\u6e2f\u9601\u5bab\u6c9f\u56fd\u6d77\u6cb3\u6e56\u6c5f\u7901\u89d2\u8857\u4e95\u90e1\u5751\u77ff\u91cc\u5cad\u697c\u8def\u95e8\u76df\u5e99\u5f04\u724c\u94fa\u65d7\u6865\u533a\u6e20\u6cc9\u5c71\u7701\u5e02\u6c34\u5854\u53f0\u575b\u5802\u5385\u4ead\u5c6f\u6e7e\u5c4b\u6eaa\u5ce1\u53bf\u4e61\u5df7\u6d0b\u7a91\u5c7f\u56ed\u82d1\u9662\u9547\u5dde\u5eb5\u5382\u5385\u5ba4\u5c40\u5904\u4f1a\u9662\u5e97\u793e\u961f\u7ad9\u884c\u6240\u6821\u56e2\u79d1\u573a\u53f8\u7ec4\u77ff\u5ead\u70b9\u57ce\u5e93\u53f0\u529e");

    /**
     * 求地名后缀的字数
     *
     * @param sWord 地名
     * @return int : 后缀的字数，没有后缀时为0
     */
    public static int PostfixSplit(String sWord)
    {
        int lastIndex = sWord.length() - 1;
        // Names under three characters return 0, and the length tests below keep at least two
        // characters in front of any suffix that is found.
        if (lastIndex < 2)
            return 0;
        // A three-character suffix is tried only from five characters up: for a five-character
        // name ending in 自治区, substring(2) matches and 3 is returned.
        if (lastIndex > 3)
        {
            // 切三字后缀
            if (POSTFIX_MUTIPLE3.find(sWord
                    .substring(lastIndex - 2)))
                return 3;
        }
        // Two-character suffixes need four or more characters; for example, 长江大桥 gives
        // substring(2) = 大桥 and returns 2.
        if (lastIndex > 2)
        {
            // 切两字后缀
            if (POSTFIX_MUTIPLE2.find(sWord
                    .substring(lastIndex - 1)))
                return 2;
        }
        // 切一字后缀
        if (POSTFIX_SINGLE.find(sWord.charAt(lastIndex)))
            return 1;

        return 0;
    }

    /**
     * 将地名去掉地名后缀，并分开存储
     *
     * @param sPlaceName 地名
     * @param main 去掉后缀的部分
     * @param suffix 后缀
     * @return 分开成功
     */
    public boolean placeSplit(String sPlaceName, StringBuffer main,
                              StringBuffer suffix)
    {
        int nSplit = PostfixSplit(sPlaceName);
        if (nSplit > 0)
        {
            // The suffix count becomes the cut point: 长江大桥 has 2, so the cut is 4 - 2 = 2, giving
            // main 长江 and suffix 大桥. Both buffers are appended to, not cleared, and are left
            // untouched when there is no suffix.
            nSplit = sPlaceName.length() - nSplit;
            main.append(sPlaceName.substring(0, nSplit));
            suffix.append(sPlaceName.substring(nSplit));
            return true;
        } else
            return false;
    }

    /**
     * 在词网上进行地名识别，把识别出的地名在graphOptimum中标为未知词，方便词性标注的处理。
     * 返回真表示找到地名。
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
            nAtomStart = nCurAtom;
            // Later spans resume from this atom, so the scan relies on spans arriving in
            // non-decreasing start order.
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
                // Only a strictly smaller possibility replaces the edge; an equal one leaves the
                // graph unchanged.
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
