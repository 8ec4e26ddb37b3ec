/*
 * Loads word-pair counts from a GBK-encoded text file into one map per left word, indexed by that
 * word's core-dictionary id. It answers count and existence lookups for a pair. Both words are
 * resolved to ids through the DicCore instance taken when the constructor runs. One instance built
 * from BigramDict.txt is held statically and replaced by reLoad.
 */
package com.torrobex.seg.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Bigram词典
 */
public class DicBigram
{
    public static DicBigram dicBigram = new DicBigram();

    /**
     * 核心词典
     */
    private static DicCore dictCore;

    /**
     * 词条的Bigram词典
     */
    private IntMap roots[];

    /**
     * 获取实例
     *
     * @return DicBigram
     */
    public static DicBigram getInstance()
    {
        return dicBigram;
    }

    /**
     * 默认构造器
     */
    public DicBigram()
    {
        this("BigramDict.txt");
    }

    /**
     * 重新加载词典
     */
    public static void reLoad()
    {
        dicBigram = null;
        // Callers still holding the previous instance from getInstance keep using it; only later
        // getInstance calls see the new one.
        dicBigram = new DicBigram();
    }

    public DicBigram(String dic)
    {
        // dictCore is static and reassigned by every constructor, so the latest instance built
        // decides which core dictionary all lookups use.
        dictCore = DicCore.getInstance();
        // One slot per core word id; a slot stays null until its word appears on the left of a
        // pair.
        roots = new IntMap[dictCore.wordCount];

        // Closed in the finally block, when a bad line stops the load too.
        BufferedReader in = null;
        try
        {
            InputStream file = null;

            if (System.getProperty("dic.dir") == null)

                file = getClass().getResourceAsStream(
                        Dictionary.getDir() + dic);

            else
                // 加载classpath之外的
                file = new FileInputStream(new File(Dictionary.getDir() + dic));

            in = new BufferedReader(new InputStreamReader(
                    file, "GBK"));

            String word;
            int occur = 0;

            // Each line reads left@right:count, so a line A@B:12 stores 12 under B's id in A's
            // map. A line missing either separator, or with a non-numeric count, throws out of the
            // constructor.
            while ((word = in.readLine()) != null)
            {
                StringTokenizer st = new StringTokenizer(word, ":");

                String key = st.nextToken();
                occur = Integer.parseInt(st.nextToken());

                StringTokenizer st2 = new StringTokenizer(key, "@");

                String lword = st2.nextToken();
                String rword = st2.nextToken();

                DicCore.TSTNode node = dictCore.getNode(lword);
                // Pairs whose left word is missing from the core dictionary are reported and
                // skipped.
                if (node == null)
                {
                    System.out.println("word not found in CoreDict:" + lword);
                    continue;
                }

                if (node.data == null)
                {
                    System.out.println("word not found in CoreDict:" + lword);
                    continue;
                }

                int leftId = node.data.id;
                if (roots[leftId] == null)
                {
                    roots[leftId] = new IntMap(1);
                }
                IntMap root = roots[leftId];
                // The left word's map is created and attached before the right word is checked, so
                // a left word can end up with an empty map.
                node.data.biEntry = root;

                node = dictCore.getNode(rword);
                if (node == null)
                {
                    System.out.println("word not found in CoreDict:" + rword);
                    continue;
                }

                if (node.data == null)
                {
                    System.out.println("word not found in CoreDict:" + rword);
                    continue;
                }

                int rightId = node.data.id;
                root.put(rightId, occur);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                if (in != null)
                    in.close();
            } catch (IOException e)
            {
            }
        }
    }

    /**
     * 获取词典内词条的频率
     *
     * @param lword 左词
     * @param rword 右词
     * @return 频率，不存在时为0
     */
    public int getFreq(String lword, String rword)
    {
        DicCore.TSTNode node = dictCore.getNode(lword);
        if (node == null)
            return 0;

        if (node.data == null)
            return 0;

        int leftId = node.data.id;

        IntMap root = roots[leftId];
        if (root == null)
            return 0;

        node = dictCore.getNode(rword);
        if (node == null)
            return 0;

        if (node.data == null)
            return 0;

        // Any unknown word or missing map gives 0 above; otherwise the count comes from the left
        // word's map.
        return root.get(node.data.id);
    }

    public boolean isExist(String lword, String rword)
    {
        DicCore.TSTNode node = dictCore.getNode(lword);
        if (node == null)
            return false;

        if (node.data == null)
            return false;

        int leftId = node.data.id;

        IntMap root = roots[leftId];
        if (root == null)
            return false;

        node = dictCore.getNode(rword);
        if (node == null)
            return false;

        if (node.data == null)
            return false;

        // A pair stored with a count of 0 is reported as absent.
        return root.get(node.data.id) > 0;
    }

}
