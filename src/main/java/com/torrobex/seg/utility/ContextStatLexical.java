package com.torrobex.seg.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Tag statistics of one tagging model, read from a plain text file: a line "tag freq" gives how
 * often the tag occurs, a line "prevTag tag count" how often tag follows prevTag. This class reads
 * lexicalContext.txt for the part-of-speech tagger; each role tagger has a subclass with its own
 * file.
 */
public class ContextStatLexical
{
    private static ContextStatLexical context = new ContextStatLexical("lexicalContext.txt");

    private HashMap<Integer, Integer> frequency = new HashMap<Integer, Integer>();

    private HashMap<Long, Integer> transition = new HashMap<Long, Integer>();

    /** How often each tag is followed by any tag. */
    private HashMap<Integer, Integer> following = new HashMap<Integer, Integer>();

    public static ContextStatLexical getInstance()
    {
        return context;
    }

    protected ContextStatLexical(String dic)
    {
        String line = null;
        try
        {
            InputStream file;
            if (System.getProperty("dic.dir") == null)
                file = getClass().getResourceAsStream(Dictionary.getDir() + dic);
            else
                file = new FileInputStream(new File(Dictionary.getDir() + dic));
            BufferedReader in = new BufferedReader(new InputStreamReader(file, "GBK"));
            while ((line = in.readLine()) != null)
            {
                StringTokenizer st = new StringTokenizer(line);
                if (st.countTokens() == 2)
                    frequency.put(Integer.valueOf(st.nextToken()), Integer.valueOf(st.nextToken()));
                else if (st.countTokens() == 3)
                {
                    int prevTag = Integer.parseInt(st.nextToken());
                    int tag = Integer.parseInt(st.nextToken());
                    int count = Integer.parseInt(st.nextToken());
                    transition.put(key(prevTag, tag), count);
                    following.merge(prevTag, count, Integer::sum);
                }
            }
            in.close();
        } catch (IOException | RuntimeException e)
        {
            System.out.println("error at context " + dic + ":" + line);
        }
    }

    private static long key(int prevTag, int tag)
    {
        return ((long) prevTag << 32) | (tag & 0xffffffffL);
    }

    /**
     * @return how often the tag occurs, 0 for a tag that the file lacks
     */
    public int getFrequency(int tag)
    {
        Integer freq = frequency.get(tag);
        return freq == null ? 0 : freq;
    }

    /**
     * The probability that tag follows prevTag, with one count added to every pair (each tag of
     * the file and one unknown tag), so that it is never 0.
     */
    public double getContextPossibility(int prevTag, int tag)
    {
        Integer count = transition.get(key(prevTag, tag));
        Integer total = following.get(prevTag);
        return ((count == null ? 0 : count) + 1.0)
                / ((total == null ? 0 : total) + frequency.size() + 1.0);
    }
}
