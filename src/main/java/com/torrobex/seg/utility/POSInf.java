package com.torrobex.seg.utility;

/**
 * One part of speech of a word with its frequency.
 */
public class POSInf
{
    public short pos;

    public int nFrequency;

    public POSInf(short pos, int freq)
    {
        this.pos = pos;
        this.nFrequency = freq;
    }

    @Override
    public String toString()
    {
        return pos + ":" + nFrequency;
    }
}
