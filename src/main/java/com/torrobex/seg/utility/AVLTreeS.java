/*
 * Keeps a set of strings in a TreeSet: find tests exact membership, and a repeated insert leaves
 * the set unchanged.
 */
package com.torrobex.seg.utility;

import java.util.TreeSet;

/**
 * A sorted set of strings.
 */
public class AVLTreeS
{
    private TreeSet<String> set = new TreeSet<String>();

    public AVLTreeS()
    {
    }

    public void insert(String s)
    {
        set.add(s);
    }

    public boolean find(String s)
    {
        return set.contains(s);
    }
}
