package com.torrobex.seg.utility;

/**
 * The role tags of one entry of a role dictionary with their frequencies; the same list as
 * CoreData.
 */
public class POSQueue extends CoreData
{
}
