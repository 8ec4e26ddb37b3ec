package com.torrobex.seg.utility;

import java.util.HashMap;

/**
 * An int to int map; get gives 0 for an absent key.
 */
public class IntMap
{
    private HashMap<Integer, Integer> map;

    public IntMap(int initialCapacity)
    {
        map = new HashMap<Integer, Integer>(initialCapacity);
    }

    public void put(int key, int value)
    {
        map.put(key, value);
    }

    public int get(int key)
    {
        Integer value = map.get(key);
        return value == null ? 0 : value;
    }
}
