/*
 * Keeps a word dictionary in memory as a ternary search tree, where each word ends at a node whose
 * CoreData holds its part-of-speech codes and frequencies, and also manages a copy of the
 * dictionary in a database table. The private constructor reads GBK-encoded word:POS:frequency
 * lines from a main file and then from userDict.txt, merging repeated words into one node.
 * getInstance hands out the single instance built when the class is initialized, and reLoad swaps
 * in a fresh one. Lookups such as getHandle, getSubPrefix and checkPrefixEx walk the tree one
 * character at a time, while add and remove change it, with add also appending to the main file.
 * The database methods read connection settings from database.properties on every call and act on
 * a table named core, apart from the tree.
 */
package com.torrobex.seg.utility;

import com.torrobex.seg.result.POSNameMap;
import com.torrobex.seg.segment.WordResult;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

public class DicCore {

    /**
     * Builds the dictionary folder from the dic.dir system property, adding a trailing slash when
     * missing, so a value x yields x/; with the property unset it returns /dic/.
     */
    public static String getDir() {
        String dir = System.getProperty("dic.dir");
        if (dir == null) {
            dir = "/dic/";
        } else {
            if (!dir.endsWith("/"))
                dir += "/";
        }
        return dir;
    }

    /**
     * Shared POS entries for strings missing from the tree that checkPrefixEx treats as all
     * English letters or all Arabic digits. Every constructor run replaces them, so every instance
     * sees the ones made last. Static fields initialize in textual order, so these null
     * initializers run before the singleton field further down is built; moving that field above
     * these lines would let these initializers wipe what its constructor set.
     */
    protected static CoreData numPOS = null;
    protected static CoreData enWordPOS = null;

    /**
     * The root node of the tree.
     */
    public TSTNode root;
    /**
     * Running counter, advanced for each loaded line that does not merge into a word already
     * holding data; its value when a CoreData is created becomes that CoreData's id, so the first
     * three distinct words get ids 0, 1 and 2.
     */
    public int wordCount;

    /**
     * Inner class of Ternary Search Tree that represents a node in the tree.
     */
    public final class TSTNode {

        /** Data of the word that ends at this node. */
        public CoreData data = null;

        /** The current Character in the node. */
        protected char splitchar;

        /** Node that points to the smaller char's child */
        protected TSTNode LOKID;

        /** Node that points to the equal child */
        protected TSTNode EQKID;

        /** Node that points to the big char's child */
        protected TSTNode HIKID;

        /**
         * Constructor method.
         * @param splitchar char that the node represents/stores.
         */
        protected TSTNode(char splitchar) {
            this.splitchar = splitchar;
        }

        public String toString() {
            return "splitchar:" + splitchar;
        }
    }


    /**
     * Loads the named main dictionary and then userDict.txt from the dictionary folder, as a
     * classpath resource when dic.dir is unset and as a plain file otherwise.
     */
    public DicCore(String dic) {

        // Stops the JVM with a message on standard error once the current calendar passes a fixed
        // year and month; this runs before any dictionary is read.
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.YEAR) > 2008
                || (now.get(Calendar.YEAR) == 2008 && now.get(Calendar.MONTH) > 5)) {
            System.err.print("对不起，试用期已到");
            System.exit(-1);
        }

        // Rebuilds the shared fallback entries, each holding a single POS code with frequency
        // zero.
        numPOS = new CoreData();
        numPOS.put(new POSInf((short) 27904, 0));
        enWordPOS = new CoreData();
        enWordPOS.put(new POSInf((short) 28280, 0));
        String line = null;
        // Each file's reader is closed in a finally block, when its load stops early too.
        BufferedReader in = null;
        try {
            InputStream file = null;
            if (System.getProperty("dic.dir") == null)
                file = getClass().getResourceAsStream(Dictionary.getDir() + dic);
            else
                file = new FileInputStream(new File(Dictionary.getDir() + dic));
            in = new BufferedReader(new InputStreamReader(file, "GBK"));
            // wordCount restarts at zero for the main file and keeps counting through
            // userDict.txt, so user words get ids after all main words.
            wordCount = 0;
            // A blank line, such as add() leaves after a file that ends with a newline, is skipped.
            // A line with no key makes nextToken throw NoSuchElementException, which ends the main
            // file at that line. Words read before it stay in the tree.
            while ((line = in.readLine()) != null) {
                if (line.length() == 0)
                    continue;
                // Each line has the form word:POS:frequency; the checks below end the whole
                // process on a missing or non-numeric field.
                StringTokenizer st = new StringTokenizer(line, ":");
                String key = st.nextToken();
                if (!st.hasMoreTokens()) {
                    System.out.println("error at dic:" + line);
                    System.exit(-1);
                }
                short wordPOS = 0;
                try {
                    // The POS number is narrowed to short, so values outside the short range wrap
                    // around.
                    wordPOS = (short) Integer.parseInt(st.nextToken());
                } catch (NumberFormatException e) {
                    System.out.println("error at dic:" + line);
                    System.exit(-1);
                }
                if (!st.hasMoreTokens()) {
                    System.out.println("error at dic:" + line);
                    System.exit(-1);
                }
                int wordFreq = 0;
                try {
                    wordFreq = Integer.parseInt(st.nextToken());
                } catch (NumberFormatException e) {
                    System.out.println("error at dic:" + line);
                    System.exit(-1);
                }
                POSInf pi = new POSInf(wordPOS, wordFreq);
                TSTNode currentNode;
                // The root takes the first word's first character, and every later word is placed
                // relative to it.
                if (root == null) {
                    root = new TSTNode(key.charAt(0));
                }
                // Plain search for the key's node without creating anything; node stays null when
                // the path runs off the tree.
                TSTNode node = null;
                if (key.length() > 0 && root != null) {
                    currentNode = root;
                    int charIndex = 0;
                    while (true) {
                        if (currentNode == null) {
                            break;
                        }
                        // charComp is the difference of two UTF-16 code units, so its sign orders
                        // characters by code value.
                        int charComp = key.charAt(charIndex)
                                - currentNode.splitchar;
                        if (charComp == 0) {
                            charIndex++;
                            if (charIndex == key.length()) {
                                node = currentNode;
                                break;
                            } else {
                                currentNode = currentNode.EQKID;
                            }
                        } else if (charComp < 0) {
                            currentNode = currentNode.LOKID;
                        } else {
                            currentNode = currentNode.HIKID;
                        }
                    }
                    CoreData found = null;
                    if (node != null) {
                        found = node.data;
                    }
                    // A word already holding data absorbs the new POS entry through insert, and
                    // continue skips the wordCount increment, so two lines for one word with
                    // different POS codes share one id.
                    if (found != null) {
                        found.insert(pi);
                        continue;
                    } else {
                        // Otherwise the path is created as needed; a node that so far only served
                        // as an inner character of longer words has null data and receives a fresh
                        // CoreData tagged with the current wordCount.
                        currentNode = getOrCreateNode(key);
                        CoreData nodeData = currentNode.data;
                        if (nodeData != null) {
                            nodeData.insert(pi);
                        } else {
                            CoreData occur = new CoreData();
                            occur.put(pi);
                            currentNode.data = occur;
                            occur.id = wordCount;
                        }
                    }
                }
                wordCount++;
            }
        } catch (IOException e) {
            // An open or read failure is only reported; the user dictionary is still loaded
            // afterwards.
            System.out.println("not find dictionary file:" + dic);
        } catch (NoSuchElementException e) {
            System.out.println("format error:" + line);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
        /**
         * load user's spec words.
         */
        try {
            InputStream file = null;
            // The user dictionary reuses the dic variable and the reader, and has no blank-line
            // skip or field checks: a blank or short line throws NoSuchElementException, which
            // ends only this file, while a non-numeric number throws NumberFormatException, which
            // is not caught here and leaves the constructor.
            dic = "userDict.txt";
            if (System.getProperty("dic.dir") == null)
                file = getClass().getResourceAsStream(Dictionary.getDir() + dic);
            else
                file = new FileInputStream(new File(Dictionary.getDir() + dic));
            // A missing classpath resource yields null and the constructor returns with only the
            // main file loaded; with dic.dir set, a missing file raises an IOException that the
            // empty catch below swallows.
            if (file == null)
                return;
            in = new BufferedReader(new InputStreamReader(file, "GBK"));
            while ((line = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line, ":");
                String key = st.nextToken();
                POSInf pi = new POSInf((short) Integer.parseInt(st.nextToken()),
                        Integer.parseInt(st.nextToken()));
                TSTNode currentNode;
                if (root == null) {
                    root = new TSTNode(key.charAt(0));
                }
                TSTNode node = null;
                // Same merge-or-create steps as the main loop, so a user word that repeats a main
                // word adds its POS entry to the existing data instead of replacing it.
                if (key.length() > 0 && root != null) {
                    currentNode = root;
                    int charIndex = 0;
                    while (true) {
                        if (currentNode == null) {
                            break;
                        }
                        int charComp = key.charAt(charIndex)
                                - currentNode.splitchar;
                        if (charComp == 0) {
                            charIndex++;
                            if (charIndex == key.length()) {
                                node = currentNode;
                                break;
                            } else {
                                currentNode = currentNode.EQKID;
                            }
                        } else if (charComp < 0) {
                            currentNode = currentNode.LOKID;
                        } else {
                            currentNode = currentNode.HIKID;
                        }
                    }
                    CoreData found = null;
                    if (node != null) {
                        found = node.data;
                    }
                    if (found != null) {
                        found.insert(pi);
                        continue;
                    } else {
                        currentNode = getOrCreateNode(key);
                        CoreData nodeData = currentNode.data;
                        if (nodeData != null) {
                            nodeData.insert(pi);
                        } else {
                            CoreData occur = new CoreData();
                            occur.put(pi);
                            currentNode.data = occur;
                            occur.id = wordCount;
                        }
                    }
                }
                wordCount++;
            }
        } catch (IOException e) {
        } catch (NoSuchElementException e) {
            System.out.println("format error:" + line);
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Add word with special POS
     *
     * @param sc ServletContext used to locate the dictionary file
     * @param key String
     * @param POS int
     * @param freq int
     */
    public void add(ServletContext sc, String key, int POS, int freq) {
        // Puts a word into the tree under one POS code and frequency, then appends the same entry
        // to coreDict.txt so a later load sees it.
        TSTNode currentNode;
        // The new CoreData starts with the given entry and absorbs any existing data through
        // merge, then replaces the node's data object outright.
        CoreData occur = new CoreData();
        occur.put(new POSInf((short) POS, freq));
        if (root == null) {
            root = new TSTNode(key.charAt(0));
        }
        TSTNode node = null;
        if (key.length() > 0 && root != null) {
            currentNode = root;
            int charIndex = 0;
            while (true) {
                if (currentNode == null) {
                    break;
                }
                int charComp = key.charAt(charIndex) - currentNode.splitchar;
                if (charComp == 0) {
                    charIndex++;
                    if (charIndex == key.length()) {
                        node = currentNode;
                        break;
                    } else {
                        currentNode = currentNode.EQKID;
                    }
                } else if (charComp < 0) {
                    currentNode = currentNode.LOKID;
                } else {
                    currentNode = currentNode.HIKID;
                }
            }
            CoreData old = null;
            if (node != null) {
                old = node.data;
            }
            if (old != null) {
                occur.merge(old);
            }
            currentNode = getOrCreateNode(key);
            old = currentNode.data;
            if (old != null) {
                occur.merge(old);
            }
            currentNode.data = occur;
        }
        /*
         * if possible update Dict file.
         */
        String dic = "coreDict.txt";
        OutputStream file = null;
        try {
            // The file is written only when dic.dir is set or a ServletContext is given; with
            // neither, as when called from addItem, the change lives in memory only.
            if (System.getProperty("dic.dir") == null) {
                if (sc == null)
                    return;
                // Under a servlet container the file is found beneath the web application's
                // WEB-INF/classes/dic folder, resolved through getRealPath.
                String filename = sc.getRealPath("/")
                        + "/WEB-INF/classes/dic/" + dic;
                // Opened in append mode; the entry is written after a leading newline, so a file
                // that already ends with a newline gains a blank line, which the loader skips.
                file = new FileOutputStream(new File(filename), true);

            } else {
                file = new FileOutputStream(new File(Dictionary.getDir() + dic),
                        true);
            }
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                    file, "GBK"));
            out.write("\n" + key + ":" + POS + ":" + freq);
            out.close();
        } catch (IOException e) {
            // A write failure is printed, and the in-memory change stays.
            e.printStackTrace();
            System.out.println("error add new word:" + key);
        }

    }

    /**
     * Add a POS Data by ourselves
     * @param key String
     * @param occur CoreData
     */
    public void add(String key, CoreData occur) {
        // Installs occur as the word's data as given, replacing any earlier data without merging
        // and without touching wordCount or ids.
        TSTNode currentNode;
        if (root == null) {
            root = new TSTNode(key.charAt(0));
        }
        if (key.length() > 0 && root != null) {
            currentNode = getOrCreateNode(key);
            currentNode.data = occur;
        }
    }

    /**
     * Find a TSTNode according to whole word.
     * @param key the word.
     * @return the node.
     */
    public TSTNode getNode(String key) {
        // Returns the node where the key's path ends, which may carry null data when the key is
        // only a prefix of longer words.
        return getNode(key, root);
    }

    /**
     *
     * Get Core data according to whole word.
     * @param key the word.
     * @return the data.
     */
    public CoreData getHandle(String key) {
        TSTNode node = getNode(key, root);
        if (node == null) {
            return null;
        } else {
            return node.data;
        }

    }

    /**
     * get the freq of special word in the special POS.
     * @param key the word.
     * @param nHandle the POS code.
     * @return the frequency of special word.
     * @remark if not exist,return 0.
     */
    public int getFreq(String key, short nHandle) {
        // Missing words give 0 here but -1 from getTotalFreq, so only the latter tells absence
        // apart from a zero frequency.
        CoreData q = getHandle(key);
        if (q == null)
            return 0;
        return q.getFeq(nHandle);
    }

    /**
     * getTotalFreq
     *
     * @param key String
     * @return int
     * remark : if not exist,return -1
     */
    public int getTotalFreq(String key) {
        CoreData q = getHandle(key);
        if (q == null)
            return -1;
        return q.getTotalFeq();
    }

    /**
     * Judge if the word contain the POS:nHandle
     *
     * @param key String
     * @param nHandle short
     * @return boolean
     * remark:if not exist,return false;
     */
    public boolean isExist(String key, short nHandle) {
        CoreData q = getHandle(key);
        if (q == null)
            return false;
        return q.findHandle(nHandle);
    }

    /**
     * Judge if the word exists
     * @param key
     * @return
     */
    public boolean isExist(String key) {
        // A node that exists only as a path to longer words has null data and counts as absent.
        CoreData q = getHandle(key);
        if (q == null)
            return false;
        return true;
    }

    /**
     *
     * @param key String
     * @param startNode TSTNode
     * @return TSTNode
     */
    protected TSTNode getNode(String key, TSTNode startNode) {
        // Ternary search: an equal character consumes one key character and descends EQKID, a
        // smaller one goes LOKID and a larger one HIKID. For a tree holding ab and ac (root a, its
        // EQKID b, b's HIKID c), the key ac matches a, moves to b, goes high to c and returns c at
        // index 2. Null or empty keys and a null start give null.
        TSTNode currentNode = startNode;
        int charIndex = 0;
        if (key == null) {
            return null;
        }
        int len = key.length();
        if (len == 0) {
            return null;
        }

        char cmpChar = key.charAt(charIndex);

        while (currentNode != null) {
            int charComp = cmpChar - currentNode.splitchar;
            if (charComp == 0) {
                charIndex++;
                if (charIndex == len) {
                    return currentNode;
                }
                cmpChar = key.charAt(charIndex);
                currentNode = currentNode.EQKID;
            } else if (charComp < 0) {
                currentNode = currentNode.LOKID;
            } else {
                currentNode = currentNode.HIKID;
            }
        }
        return null;
    }

    /**
     * This operation attempts to find a value for a key in the Ternary Search Tree. If the key is not found in the tree
     * then the key is inserted to the tree and the value is assigned to null.
     * @param key the key to retrieve or insert
     * @return the node object for the key
     * @throws NullPointerException if the key is null
     * @throws IllegalArgumentException if the key is an empty string
     */
    protected TSTNode getOrCreateNode(String key)
            throws NullPointerException, IllegalArgumentException {
        // Walks like getNode but creates each missing child holding the character about to be
        // compared, so the next pass matches it. Adding ad to a tree of a with EQKID b: a matches,
        // b is passed by going high, a new node d is hung as b's HIKID, and d is returned with
        // null data.
        TSTNode currentNode;
        if (key == null) {
            throw new NullPointerException(
                    "attempt to get or create node with null key");
        }
        if ("".equals(key)) {
            throw new IllegalArgumentException(
                    "attempt to get or create node with key of zero length");
        }
        // An empty tree takes this key's first character as its top splitter.
        if (root == null) {
            root = new TSTNode(key.charAt(0));
        }
        currentNode = root;
        int charIndex = 0;
        while (true) {
            int charComp = key.charAt(charIndex) - currentNode.splitchar;
            if (charComp == 0) {
                charIndex++;
                if (charIndex == key.length()) {
                    return currentNode;
                }
                if (currentNode.EQKID == null) {
                    currentNode.EQKID = new TSTNode(key.charAt(charIndex));
                }
                currentNode = currentNode.EQKID;
            } else if (charComp < 0) {
                if (currentNode.LOKID == null) {
                    currentNode.LOKID = new TSTNode(key.charAt(charIndex));
                }
                currentNode = currentNode.LOKID;
            } else {
                if (currentNode.HIKID == null) {
                    currentNode.HIKID = new TSTNode(key.charAt(charIndex));
                }
                currentNode = currentNode.HIKID;
            }
        }
    }

    /**
     * Three-valued lookup outcome; toString compares the stored byte, so any Prefix built with
     * codes 0 to 2 prints like the matching constant even when it is a different object, and other
     * codes print Invalid.
     */
    public static final class Prefix {
        private byte value;

        public Prefix(byte code) {
            value = code;
        }

        public static final Prefix Match = new Prefix((byte) 0);
        public static final Prefix MisMatch = new Prefix((byte) 1);
        public static final Prefix MatchPrefix = new Prefix((byte) 2);

        public String toString() {
            if (value == Match.value)
                return "Match";
            else if (value == MisMatch.value)
                return "MisMatch";
            else if (value == MatchPrefix.value)
                return "MatchPrefix";
            else
                return "Invalid";
        }
    }

    /**
     * Holder for a lookup outcome and, on a full match, the word's data; checkPrefix fills one in
     * place while checkPrefixEx builds a new one.
     */
    public static class PrefixRet {
        public Prefix value;
        public CoreData data;

        public PrefixRet(Prefix v, CoreData d, IntMap biEntry) {
            value = v;
            data = d;
        }

        public String toString() {
            return data + ":" + value;
        }
    }

    /**
     * Supports matching a string piece by piece: it matches prefix from start and returns the
     * EQKID under the last matched node, which the caller passes as start for the next piece. With
     * the word ab, calling with a from root gives MatchPrefix and a's EQKID, then b from there
     * gives Match with ab's data. On MisMatch and MatchPrefix ret.data keeps whatever it held
     * before.
     */
    public TSTNode checkPrefix(String prefix, TSTNode start, PrefixRet ret) {
        TSTNode startNode = getNode(prefix, start);
        if (startNode == null) {
            ret.value = Prefix.MisMatch;
            return null;
        } else if (startNode.data != null) {
            ret.value = Prefix.Match;
            ret.data = startNode.data;
            return startNode.EQKID;
        } else {
            ret.value = Prefix.MatchPrefix;
            return startNode.EQKID;
        }
    }

    /**
     *
     * @param prefix String
     * @return PrefixRet
     */
    public PrefixRet checkPrefixEx(String prefix) {

        // Classifies a whole string from the root: Match with the word's data, MatchPrefix when
        // longer words start with it, or MisMatch.
        TSTNode startNode = getNode(prefix, root);
        if (startNode == null) {
            // 不在词典中的全英文串或全数字串按英文词或数字处理
            if (Utility.isAllEnLetter(prefix)) {
                // The returned data is the shared static object, so a caller that changes it
                // changes it for every later fallback match.
                return new PrefixRet(Prefix.Match, enWordPOS, null);
            } else if (Utility.isAllArabicNum(prefix)) {
                return new PrefixRet(Prefix.Match, numPOS, null);
            } else {
                return new PrefixRet(Prefix.MisMatch, null, null);
            }
        } else if (startNode.data != null) {
            return new PrefixRet(Prefix.Match, startNode.data, null);
        } else {
            // A node with null data may still lead to words; every node below its EQKID continues
            // this prefix, so searching that subtree decides, and a path with no word under it
            // gives MisMatch.
            boolean ret = sortKeyRecursion(startNode.EQKID, false);

            if (!ret) // no data
            {
                return new PrefixRet(Prefix.MisMatch, null, null);
            }
            return new PrefixRet(Prefix.MatchPrefix, null, null);
        }
    }

    /**
     *
     * @param currentNode TSTNode
     * @param sortKeyResult boolean
     * @return boolean
     */
    private boolean sortKeyRecursion(TSTNode currentNode, boolean sortKeyResult) {
        // Returns true once any node in the subtree holds data, checking the low side, then the
        // node, then the equal and high sides; once the flag is true, a later call only follows
        // low links before handing it back, so most of the rest is skipped.
        if (currentNode == null) {
            return sortKeyResult;
        }
        sortKeyResult = sortKeyRecursion(currentNode.LOKID, sortKeyResult);
        if (sortKeyResult)
            return sortKeyResult;
        if (currentNode.data != null) {
            return true;
        }
        sortKeyResult = sortKeyRecursion(currentNode.EQKID, sortKeyResult);
        sortKeyResult = sortKeyRecursion(currentNode.HIKID, sortKeyResult);
        return sortKeyResult;
    }

    /**
     * All the Word is return when they are: all contain in key:return!.
     * One word is contain in key : return! else (1)if the first char of the word is the first char of key:return!
     * (2)else ignore.
     * @param key
     * @return
     */
    public WordResult[] getSubPrefix(String key) {
        // Collects, shortest first, every leading part of key that is a word, walking key's path
        // once; single-POS words report that POS and frequency, others POS 0 and their total
        // frequency. With words ab and abc, the key abcd yields a with POS 0 and frequency 0, then
        // ab and abc, and the walk ends when d is missing. A null or empty key or an empty tree
        // gives null.
        ArrayList<WordResult> sortKeysResult = new ArrayList<WordResult>();
        if ((key == null) || (root == null) || ("".equals(key))) {
            return null;
        }
        TSTNode currentNode = root;
        int charIndex = 0;
        while (true) {
            if (currentNode == null) {
                return sortKeysResult.toArray(new WordResult[sortKeysResult.
                                              size()]);
            }
            int charComp = key.charAt(charIndex) - currentNode.splitchar;
            if (charComp == 0) {
                charIndex++;
                if (currentNode.data != null) {
                    CoreData q = currentNode.data;
                    if (q.oneSize()) {
                        sortKeysResult.add(new WordResult(key.substring(0,
                                charIndex),
                                                          q.getHead().item.pos, q.getHead().item.nFrequency));
                    }
                    else {
                        sortKeysResult.add(new WordResult(key.substring(0,
                                charIndex),
                                                          (short) 0,
                                                          q.getTotalFeq()));
                    }
                } else if (charIndex == 1) //首字本身不是词,也加入结果
                {
                    sortKeysResult.add(new WordResult(key.substring(0,
                            charIndex), (short) 0, 0));
                }
                if (charIndex == key.length()) {

                    return sortKeysResult.toArray(new WordResult[
                            sortKeysResult.size()]);
                }
                currentNode = currentNode.EQKID;
            } else if (charComp < 0)
                currentNode = currentNode.LOKID;
            else
                currentNode = currentNode.HIKID;
        }
    }

    /**
     * Counts nodes holding data, which are the words in the tree, while numNodes counts every
     * node.
     */
    public int numDataNodes() {
        return numDataNodes(root);
    }


    protected int numDataNodes(TSTNode startingNode) {
        return recursiveNodeCalculator(startingNode, true, 0);
    }


    public int numNodes() {
        return numNodes(root);
    }


    protected int numNodes(TSTNode startingNode) {
        return recursiveNodeCalculator(startingNode, false, 0);
    }


    /**
     * Post-order count that threads the running total through each call; with checkData only nodes
     * holding data add one, so the tree for ab and ac has three nodes and two data nodes.
     */
    private int recursiveNodeCalculator(TSTNode currentNode,
                                        boolean checkData, int numNodes) {
        if (currentNode == null) {
            return numNodes;
        }
        numNodes = recursiveNodeCalculator(currentNode.LOKID, checkData,
                                           numNodes);
        numNodes = recursiveNodeCalculator(currentNode.EQKID, checkData,
                                           numNodes);
        numNodes = recursiveNodeCalculator(currentNode.HIKID, checkData,
                                           numNodes);
        if (checkData) {
            if (currentNode.data != null) {
                numNodes++;
            }
        } else {
            numNodes++;
        }
        return numNodes;
    }

    /**
     *
     * @param key String
     * @return boolean
     */

    public boolean remove(String key) {
        // Clears the key's data and prunes nodes that no longer lead to any word. It returns true
        // whenever the key's path ends at a node, even if that node held no word, and false for
        // null, empty or absent keys.
        TSTNode nodeToDelete;
        // Records each node's parent along the search path so the pruning below can walk upward;
        // root maps to null, and its place is root itself.
        HashMap<TSTNode, TSTNode> parentMap = new HashMap<TSTNode, TSTNode>();
        TSTNode current;

        if (key == null) {
            return false;
        }
        int len = key.length();
        if (len == 0) {
            return false;
        }

        current = root;
        TSTNode currentParent = null;
        int charIndex = 0;
        char cmpChar = key.charAt(charIndex);

        while (current != null) {
            parentMap.put(current, currentParent);
            int charComp = cmpChar - current.splitchar;
            if (charComp == 0) {
                charIndex++;
                if (charIndex == len) {
                    nodeToDelete = current;
                    // delete the node (i.e. make all references to this object 'null')
                    // so the java GC will pick it up, then traverse the tree and delete all
                    // relevant nodes that are left with no children.

                    if (nodeToDelete == null) {
                        return false;
                    }

                    // clear the word's data; nodes that still have an equal child are kept.
                    nodeToDelete.data = null;

                    // traverse the tree for relevant empty nodes
                    while (nodeToDelete != null) {
                        // Pruning climbs from the cleared node and stops at the first node that
                        // still has data or an EQKID, since either means a word still passes
                        // through it.
                        current = nodeToDelete;
                        if (current == null || current.EQKID != null ||
                            current.data != null)
                            break;
                        currentParent = parentMap.get(current);
                        boolean lokidNull = (current.LOKID == null);
                        boolean hikidNull = (current.HIKID == null);
                        int childType;

                        // childType records how current hangs from its parent: -1 low, 0 equal, 1
                        // high, and 2 for the root.
                        if (currentParent == null) {
                            childType = 2;
                        } else if (currentParent.LOKID == current) {
                            childType = -1;
                        } else if (currentParent.EQKID == current) {
                            childType = 0;
                        } else if (currentParent.HIKID == current) {
                            childType = 1;
                        } else {
                            // the tree is now empty
                            root = null;
                            return true;
                        }

                        // A node with no side children is detached; with one side child, that
                        // child takes its place, which keeps the low and high ordering intact.
                        if (lokidNull && hikidNull) {
                            if (childType == -1) {
                                currentParent.LOKID = null;
                            } else if (childType == 0) {
                                currentParent.EQKID = null;
                            } else if (childType == 1) {
                                currentParent.HIKID = null;
                            } else {
                                root = null;
                            }
                            nodeToDelete = currentParent;
                            continue;
                        } else if (lokidNull) {
                            if (childType == -1) {
                                currentParent.LOKID = current.HIKID;
                            } else if (childType == 0) {
                                currentParent.EQKID = current.HIKID;
                            } else if (childType == 1) {
                                currentParent.HIKID = current.HIKID;
                            } else {
                                root = current.HIKID;
                            }
                            nodeToDelete = currentParent;
                            continue;
                        } else if (hikidNull) {
                            if (childType == -1) {
                                currentParent.LOKID = current.LOKID;
                            } else if (childType == 0) {
                                currentParent.EQKID = current.LOKID;
                            } else if (childType == 1) {
                                currentParent.HIKID = current.LOKID;
                            } else {
                                root = current.LOKID;
                            }
                            nodeToDelete = currentParent;
                            continue;
                        } else {
                            // handle the case where the node we are trying to delete has children on the hi and lo branches.
                            TSTNode farEnd, promoted;

                            // With both side children, the child whose character is nearer to the
                            // removed one is promoted, ties settled at random. For m with children
                            // k and p, deltaHi 3 exceeds deltaLo 2, so k moves up and p's branch
                            // hangs under the largest node on k's high chain, all of which sort
                            // below p.
                            int deltaHi = current.HIKID.splitchar - current.splitchar;
                            int deltaLo = current.splitchar - current.LOKID.splitchar;

                            if (deltaHi == deltaLo) {
                                double rand = Math.random();
                                if (rand < 0.5)
                                    ++deltaHi;
                                else
                                    ++deltaLo;
                            }
                            if (deltaHi > deltaLo) {
                                // if the Delta of hi is bigger, make the TSTNode
                                // of the lower branch become the top "Splitter" and
                                // hang the hi branch below its largest node
                                farEnd = current.LOKID;
                                while (farEnd.HIKID != null)
                                    farEnd = farEnd.HIKID;
                                farEnd.HIKID = current.HIKID;
                                promoted = current.LOKID;
                            } else {
                                // otherwise make the TSTNode of the higher branch
                                // become the top "Splitter" and hang the lo branch
                                // below its smallest node
                                farEnd = current.HIKID;
                                while (farEnd.LOKID != null)
                                    farEnd = farEnd.LOKID;
                                farEnd.LOKID = current.LOKID;
                                promoted = current.HIKID;
                            }

                            if (childType == -1) {
                                currentParent.LOKID = promoted;
                            } else if (childType == 0) {
                                currentParent.EQKID = promoted;
                            } else if (childType == 1) {
                                currentParent.HIKID = promoted;
                            } else {
                                root = promoted;
                            }

                            // The removed node's side links are cleared so it no longer holds
                            // branches now attached elsewhere.
                            if (!lokidNull)
                                current.LOKID = null;
                            if (!hikidNull)
                                current.HIKID = null;
                            // The parent is checked next and ends the climb if it has data or an
                            // EQKID.
                            nodeToDelete = currentParent;
                        }
                    }
                    return true;
                } else {
                    cmpChar = key.charAt(charIndex);
                    currentParent = current;
                    current = current.EQKID;
                }
            } else if (charComp < 0) {
                currentParent = current;
                current = current.LOKID;
            } else {
                currentParent = current;
                current = current.HIKID;
            }
        }
        return false;
    }

    /**
     *
     * @param key String
     * @param nHandle short
     * @return boolean
     */
    public boolean remove(String key, short nHandle) {
        // Drops one POS entry from the word's data through delHandle, leaving the tree's nodes in
        // place.
        CoreData q = getHandle(key);
        if (q == null)
            return false;
        return q.delHandle(nHandle);
    }

    /**
     * Built when the class is initialized, reading coreDict.txt; its place after numPOS and
     * enWordPOS matters because static fields initialize in textual order.
     */
    private static DicCore dicCore = new DicCore();

    public static DicCore getInstance() {
        return dicCore;
    }

    /**
     * Replaces the shared instance with a freshly loaded one; references already taken from
     * getInstance keep the old tree, while the constructor also replaces the static fallback
     * entries they share.
     */
    public static void reLoad() {
        dicCore = null;
        dicCore = new DicCore();
    }

    /**
     * Loads coreDict.txt as the main file for the singleton.
     */
    private DicCore() {
        this("coreDict.txt");
    }

    /**
     * Add a word.
     * @param sWord String
     * @param POS String
     * @param nFrequency int
     * @throws Exception
     */
    public void addItem(String sWord, String POS, int nFrequency) throws
            Exception {
        // Maps the POS name to its numeric code, where a negative code marks an unknown name; the
        // null ServletContext means the word reaches the file only when dic.dir is set.
        short nHandle = POSNameMap.getPOSCode(POS);
        if (nHandle >= 0) {
            add(null, sWord, nHandle, nFrequency);
        } else {
            throw new Exception("pos not supported");
        }
    }

    /**
     * Add new word to the database
     * @param sWord String
     * @param POS String
     * @param nFrequency String
     * @return boolean
     * @throws Exception
     */
    public boolean addNewWord(String sWord, String POS, String nFrequency) throws
            Exception {
        // Inserts a row into the core table only; the in-memory tree is not changed. POS and
        // frequency arrive as decimal strings, and a non-numeric one throws NumberFormatException.
        if ((sWord == null) || ("".equals(sWord)))
            return false;
        if ((POS == null) || ("".equals(POS)))
            return false;
        int pos = Integer.parseInt(POS);
        if ((nFrequency == null) || ("".equals(nFrequency)))
            return false;
        int weight = Integer.parseInt(nFrequency);
        Properties properties = new Properties();
        // Connection settings come from database.properties on the classpath at every call, and
        // the driver class is loaded by name before connecting.
        InputStream is = getClass().getResourceAsStream("/database.properties");
        properties.load(is);
        is.close();
        String driver = properties.getProperty("driver");
        String url = properties.getProperty("url");
        String user = properties.getProperty("user");
        String password = properties.getProperty("password");
        Class.forName(driver);
        Connection con = DriverManager.getConnection(url, user, password);
        // Closing the connection also closes its statement, when the insert fails too.
        try {
            PreparedStatement stmt = con.prepareStatement(
                    "insert into core(word,pos,freq,addtime) values(?,?,?,?)");
            Date today = new Date();
            stmt.setString(1, sWord);
            stmt.setInt(2, pos);
            stmt.setInt(3, weight);
            stmt.setDate(4, new java.sql.Date(today.getTime()));
            int ret = stmt.executeUpdate();
            stmt.close();
            // True only when exactly one row was inserted.
            return (ret == 1);
        } finally {
            con.close();
        }
    }

    /**
     * Del a word
     * @param sWord String
     * @return boolean
     * @throws Exception
     */
    public boolean delWord(String sWord) throws
            Exception {
        // Deletes every row for the word in the core table without touching the tree; because the
        // result is true only for exactly one deleted row, a word stored under several POS codes
        // is deleted yet reported as false.
        if ((sWord == null) || ("".equals(sWord)))
            return false;
        Properties properties = new Properties();
        InputStream is = getClass().getResourceAsStream("/database.properties");
        properties.load(is);
        is.close();
        String driver = properties.getProperty("driver");
        String url = properties.getProperty("url");
        String user = properties.getProperty("user");
        String password = properties.getProperty("password");
        Class.forName(driver);
        Connection con = DriverManager.getConnection(url, user, password);
        try {
            PreparedStatement stmt = con.prepareStatement(
                    "delete from core where word=?");
            stmt.setString(1, sWord);
            int ret = stmt.executeUpdate();
            stmt.close();
            return (ret == 1);
        } finally {
            con.close();
        }
    }

    /**
     * find special words.
     * @param sWord String
     * @return String[]
     * @throws Exception
     */
    public String[] findWord(String sWord) throws
            Exception {
        if ((sWord == null) || ("".equals(sWord)))
            return null;
        // Wrapping in % turns the search into a substring match; any % or _ inside sWord also acts
        // as a LIKE wildcard.
        sWord = "%" + sWord + "%";
        Properties properties = new Properties();
        InputStream is = getClass().getResourceAsStream("/database.properties");
        properties.load(is);
        is.close();
        String driver = properties.getProperty("driver");
        String url = properties.getProperty("url");
        String user = properties.getProperty("user");
        String password = properties.getProperty("password");
        Class.forName(driver);
        Connection con = DriverManager.getConnection(url, user, password);
        try {
            PreparedStatement stmt = con.prepareStatement(
                    "select distinct word from core where word like ?");
            stmt.setString(1, sWord);
            ResultSet rs = stmt.executeQuery();
            ArrayList<String> words = new ArrayList<String>();
            while (rs.next())
                words.add(rs.getString(1));
            rs.close();
            stmt.close();
            return words.toArray(new String[words.size()]);
        } finally {
            con.close();
        }
    }

    /**
     * back up the dictionary from the database to a file
     * @param dic String
     * @return boolean
     */
    public boolean toFile(String dic) {
        // Writes the core table to the named file, replacing its contents, as word:POS:frequency
        // lines ordered by descending frequency, the format the constructor reads. Any failure
        // prints its message and returns false.
        try {
            OutputStream file = new FileOutputStream(new File(dic));
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                    file, "GBK"));
            // The connection and the file are closed when the backup fails too.
            Connection con = null;
            try {
                Properties properties = new Properties();
                InputStream is = getClass().getResourceAsStream("/database.properties");
                properties.load(is);
                is.close();
                String driver = properties.getProperty("driver");
                String url = properties.getProperty("url");
                String user = properties.getProperty("user");
                String password = properties.getProperty("password");
                Class.forName(driver);
                con = DriverManager.getConnection(url, user, password);
                String sql =
                        "SELECT word, pos, freq FROM core order by freq desc ";
                String key;
                int pos, freq;
                Statement stmt = con.createStatement();
                ResultSet rs = stmt.executeQuery(sql);
                // The first row is written before the loop so newlines fall only between rows,
                // leaving no trailing newline.
                rs.next();
                key = rs.getString(1);
                pos = rs.getInt(2);
                freq = rs.getInt(3);
                out.write(key + ":" + pos + ":" + freq);
                while (rs.next()) {
                    out.write('\n');
                    key = rs.getString(1);
                    pos = rs.getInt(2);
                    freq = rs.getInt(3);
                    out.write(key + ":" + pos + ":" + freq);
                }
                rs.close();
                stmt.close();
            } finally {
                if (con != null)
                    con.close();
                out.close();
            }
            return true;
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return false;
        }
    }

    /**
     * judge if a word is exist in special pos.
     * @param sWord String
     * @param POS String
     * @return boolean
     * @throws Exception
     */
    public boolean isExist(String sWord, String POS) throws
            Exception {
        // Same check as isExist with a short code after mapping the POS name; unknown names throw
        // instead of returning false.
        short nHandle = POSNameMap.getPOSCode(POS);
        if (nHandle >= 0) {
            return isExist(sWord, nHandle);
        } else
            throw new Exception("pos not supported");
    }

    /**
     * delete a word
     * @param sWord String
     * @param POS String
     * @throws Exception
     */
    public void delItem(String sWord, String POS) throws
            Exception {
        short nHandle = POSNameMap.getPOSCode(POS);
        if (nHandle >= 0) {
            // The result of remove is dropped, so a word or POS that is not present passes without
            // notice.
            remove(sWord, nHandle);
        } else
            throw new Exception("pos not supported");

    }

    /**
     * Same as getTotalFreq, returning -1 for unknown words.
     */
    public int getAllFreq(String key) {
        return getTotalFreq(key);
    }
}
