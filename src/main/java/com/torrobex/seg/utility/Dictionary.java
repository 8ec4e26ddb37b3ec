/*
 * Loads four role dictionaries when the class initializes. Each one first loads its own split
 * dictionary through a nested constructor call that passes null, which ends the recursion there.
 * Lines are grouped by word into POSQueue entries in a TreeMap, and its sorted keys let
 * checkPrefix find longer entries with ceilingKey. Lookups give 0 or false for a word the file
 * lacks. When a file fails to open or a line fails to parse, loading stops at that line and prints
 * it, and the entries read before it are kept.
 */
package com.torrobex.seg.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.TreeMap;

/**
 * A role dictionary of the unknown-word recognizers: each word with its role tags and their
 * frequencies, read from GBK lines "word:tag:freq". splitDic holds the words that a role tagger
 * cuts into first character and rest, one word a line.
 */
public class Dictionary
{
    private static Dictionary dicPerson = new Dictionary("personDict.txt", "personSplit.txt");

    private static Dictionary dicPlace = new Dictionary("placeDict.txt", "placeSplit.txt");

    private static Dictionary dicOrg = new Dictionary("orgDict.txt", "orgSplit.txt");

    private static Dictionary dicTransPerson = new Dictionary("transPersonDict.txt",
            "transPersonSplit.txt");

    private TreeMap<String, POSQueue> words = new TreeMap<String, POSQueue>();

    public Dictionary splitDic;

    public static String getDir()
    {
        return DicCore.getDir();
    }

    public static Dictionary getDicPerson()
    {
        return dicPerson;
    }

    public static Dictionary getDicPlace()
    {
        return dicPlace;
    }

    public static Dictionary getDicOrg()
    {
        return dicOrg;
    }

    public static Dictionary getDicTransPerson()
    {
        return dicTransPerson;
    }

    private Dictionary(String dic, String split)
    {
        if (split != null)
            splitDic = new Dictionary(split, null);
        String line = null;
        try
        {
            InputStream file;
            // Without the dic.dir property the file is read from the classpath, otherwise from the
            // file system; both paths are built from getDir().
            if (System.getProperty("dic.dir") == null)
                file = getClass().getResourceAsStream(getDir() + dic);
            else
                file = new FileInputStream(new File(getDir() + dic));
            BufferedReader in = new BufferedReader(new InputStreamReader(file, "GBK"));
            while ((line = in.readLine()) != null)
            {
                // A line with only a word still creates an entry with an empty queue, so
                // isExist(word) is true for it. Only a line of exactly three fields adds a tag,
                // for example "abc:3:12" adds tag 3 with frequency 12. A non-numeric tag or
                // frequency throws, and that stops the whole load.
                String[] fields = line.trim().split(":");
                // Skips blank lines, because trimming leaves an empty first field.
                if (fields[0].length() == 0)
                    continue;
                POSQueue queue = words.get(fields[0]);
                if (queue == null)
                {
                    queue = new POSQueue();
                    words.put(fields[0], queue);
                }
                if (fields.length == 3)
                    queue.put(new POSInf(Short.parseShort(fields[1]), Integer.parseInt(fields[2])));
            }
            in.close();
        } catch (IOException | RuntimeException e)
        {
            System.out.println("error at dic " + dic + ":" + line);
        }
    }

    public POSQueue getHandle(String word)
    {
        return words.get(word);
    }

    /**
     * @return the frequency of the word under the tag, 0 when absent
     */
    public int getFreq(String word, short tag)
    {
        POSQueue queue = words.get(word);
        return queue == null ? 0 : queue.getFeq(tag);
    }

    public boolean isExist(String word, short tag)
    {
        POSQueue queue = words.get(word);
        return queue != null && queue.findHandle(tag);
    }

    public boolean isExist(String word)
    {
        return words.containsKey(word);
    }

    /**
     * Match when the word is an entry, MatchPrefix when only longer entries start with it,
     * else MisMatch.
     */
    public void checkPrefix(String word, PrefixRet ret)
    {
        ret.data = words.get(word);
        // ceilingKey gives the smallest entry not below word, so if any entry starts with word,
        // this one does; with entries "ab" and "abc", "a" is a MatchPrefix. An exact entry comes
        // back here too, but the Match check wins first.
        String next = words.ceilingKey(word);
        if (ret.data != null)
            ret.value = Prefix.Match;
        else if (next != null && next.startsWith(word))
            ret.value = Prefix.MatchPrefix;
        else
            ret.value = Prefix.MisMatch;
    }

    /**
     * Three identity constants, compared with ==; the private constructor means no other instance
     * can exist.
     */
    public static final class Prefix
    {
        private Prefix()
        {
        }

        public static final Prefix Match = new Prefix();
        public static final Prefix MisMatch = new Prefix();
        public static final Prefix MatchPrefix = new Prefix();
    }

    public static class PrefixRet
    {
        public Prefix value;
        public POSQueue data;

        public PrefixRet(Prefix v, POSQueue d)
        {
            value = v;
            data = d;
        }
    }
}
