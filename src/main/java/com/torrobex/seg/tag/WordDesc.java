/*
 * Found word span in character offsets, end exclusive, with its score.
 */
package com.torrobex.seg.tag;

public class WordDesc
{
    public int start;

    public int end;

    public double possibility;
}
