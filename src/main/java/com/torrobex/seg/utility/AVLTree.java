/*
 * Keeps a set of chars in a TreeSet: find tests membership, and inserting a duplicate changes
 * nothing.
 */
package com.torrobex.seg.utility;

import java.util.TreeSet;

/**
 * A sorted set of characters.
 */
public class AVLTree
{
    private TreeSet<Character> set = new TreeSet<Character>();

    public void insert(char c)
    {
        set.add(c);
    }

    public boolean find(char c)
    {
        return set.contains(c);
    }
}
