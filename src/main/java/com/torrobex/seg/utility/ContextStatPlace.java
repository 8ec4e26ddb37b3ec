package com.torrobex.seg.utility;

/**
 * The role tag statistics of the place tagger, from placeContext.txt.
 */
public class ContextStatPlace extends ContextStatLexical
{
    private static ContextStatPlace context = new ContextStatPlace();

    public static ContextStatPlace getInstance()
    {
        return context;
    }

    private ContextStatPlace()
    {
        super("placeContext.txt");
    }
}
