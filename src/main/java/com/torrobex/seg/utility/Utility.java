package com.torrobex.seg.utility;

import java.nio.charset.Charset;

/**
 * Character classes and set loading.
 */
public class Utility
{
    /** A separator: punctuation, a symbol or a space. */
    public static final int CT_DELIMITER = 1;

    /** A digit, half or full width. */
    public static final int CT_NUM = 4;

    /** A Latin letter, half or full width. */
    public static final int CT_LETTER = 5;

    /** Any other character. */
    public static final int CT_OTHER = 6;

    /** A Chinese character of the common GB2312 set. */
    public static final int CT_CHINESE = 7;

    /** Any other CJK ideograph. */
    public static final int CT_CJK = 17;

    private static final Charset GB2312 = Charset.forName("GB2312");

    public static AVLTree loadSet(String chars)
    {
        AVLTree set = new AVLTree();
        for (int i = 0; i < chars.length(); i++)
            set.insert(chars.charAt(i));
        return set;
    }

    public static AVLTreeS loadSet(String[] words)
    {
        AVLTreeS set = new AVLTreeS();
        for (String word : words)
            set.insert(word);
        return set;
    }

    public static int charType(char c)
    {
        if ((c >= '0' && c <= '9') || (c >= '０' && c <= '９'))
            return CT_NUM;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                || (c >= 'ａ' && c <= 'ｚ') || (c >= 'Ａ' && c <= 'Ｚ'))
            return CT_LETTER;
        if (Character.isIdeographic(c))
        {
            // GB2312 codes its Chinese characters from 0xB0A1 on; a character that it lacks
            // comes out as a one-byte '?'
            byte[] gb = String.valueOf(c).getBytes(GB2312);
            return gb.length == 2 && (gb[0] & 0xff) >= 0xB0 ? CT_CHINESE : CT_CJK;
        }
        return Character.isLetterOrDigit(c) ? CT_OTHER : CT_DELIMITER;
    }

    private static boolean isAll(String s, int type)
    {
        if (s == null || s.length() == 0)
            return false;
        for (int i = 0; i < s.length(); i++)
            if (charType(s.charAt(i)) != type)
                return false;
        return true;
    }

    public static boolean isAllArabicNum(String s)
    {
        return isAll(s, CT_NUM);
    }

    public static boolean isAllEnLetter(String s)
    {
        return isAll(s, CT_LETTER);
    }

    /**
     * Letters of any script, Chinese characters excepted.
     */
    public static boolean isAllLetter(String s)
    {
        if (s == null || s.length() == 0)
            return false;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (!Character.isLetter(c) || Character.isIdeographic(c))
                return false;
        }
        return true;
    }

    public static boolean isAllCJK(String s)
    {
        if (s == null || s.length() == 0)
            return false;
        for (int i = 0; i < s.length(); i++)
        {
            int type = charType(s.charAt(i));
            if (type != CT_CHINESE && type != CT_CJK)
                return false;
        }
        return true;
    }
}
