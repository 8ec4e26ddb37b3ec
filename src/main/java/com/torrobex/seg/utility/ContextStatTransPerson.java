package com.torrobex.seg.utility;

/**
 * The role tag statistics of the transPerson tagger, from transPersonContext.txt.
 */
public class ContextStatTransPerson extends ContextStatLexical
{
    private static ContextStatTransPerson context = new ContextStatTransPerson();

    public static ContextStatTransPerson getInstance()
    {
        return context;
    }

    private ContextStatTransPerson()
    {
        super("transPersonContext.txt");
    }
}
