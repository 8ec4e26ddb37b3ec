/*
 * Holds one token's text, start and end offsets and a type label, readable through the public
 * fields or the matching accessors; the type stays the empty string unless the four-argument
 * constructor sets it.
 */
package com.torrobex.seg.result;

public final class CnToken
{

	public String termText;

	public int startOffset;

	public int endOffset;

	public String type = "";

	/**
	 * Link to another token; nothing in this class sets or reads it.
	 */
	protected CnToken next = null;

	public CnToken()
	{
	}

	public CnToken(String text, int start, int end)
	{
		termText = text;
		startOffset = start;
		endOffset = end;
	}

	public CnToken(String text, int start, int end, String typ)
	{
		termText = text;
		startOffset = start;
		endOffset = end;
		type = typ;
	}

	public final String termText()
	{
		return termText;
	}

	public final int startOffset()
	{
		return startOffset;
	}

	public final int endOffset()
	{
		return endOffset;
	}

	public final String type()
	{
		return type;
	}

}
