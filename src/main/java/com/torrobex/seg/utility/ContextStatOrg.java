package com.torrobex.seg.utility;

/**
 * The role tag statistics of the org tagger, from orgContext.txt.
 */
public class ContextStatOrg extends ContextStatLexical
{
    private static ContextStatOrg context = new ContextStatOrg();

    public static ContextStatOrg getInstance()
    {
        return context;
    }

    private ContextStatOrg()
    {
        super("orgContext.txt");
    }
}
