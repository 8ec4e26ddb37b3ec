package com.torrobex.seg.utility;

/**
 * The role tag statistics of the person tagger, from personContext.txt.
 */
public class ContextStatPerson extends ContextStatLexical
{
    private static ContextStatPerson context = new ContextStatPerson();

    public static ContextStatPerson getInstance()
    {
        return context;
    }

    private ContextStatPerson()
    {
        super("personContext.txt");
    }
}
