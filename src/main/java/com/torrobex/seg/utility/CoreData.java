/*
 * Holds, for one dictionary word, a singly linked list of its POSInf entries plus its id and
 * bigram map. It also keeps a flag that is set once an entry with pos 28274 is added and is not
 * cleared by deletion. put appends at the tail, insert keeps ascending pos order, and merge drains
 * another list into this one through insert.
 */
package com.torrobex.seg.utility;

/**
 * 词条的词性信息单向链表
 */
public class CoreData
{

    public static class Node
    {
        public POSInf item;

        public Node next;

        Node(POSInf item)
        {
            this.item = item;
            next = null;
        }
    }

    private Node head, tail;

    /**
     * Used by DicBigram as an index into its roots array, so it must be below the core
     * dictionary's wordCount.
     */
    public int id;

    // '@'开始的Postfix词的双字表
    public IntMap biEntry = null;

    // 由这个节点扩展的词中是否包含人名
    public boolean nr = false;

    public CoreData()
    {
        head = null;
        tail = null;
    }

    /**
     * 加入一个新词条
     *
     * @param item POSInf
     */
    public void put(POSInf item)
    {
        // 人名词性
        if (item.pos == 28274)
            nr = true;
        // The old tail is linked to the new node only when the list was not empty.
        Node t = tail;
        tail = new Node(item);
        if (head == null)
            head = tail;
        else
            t.next = tail;
    }

    /**
     * 按词性顺序插入
     *
     * @param item POSInf
     */
    void insert(POSInf item)
    {
        // 人名词性
        if (item.pos == 28274)
            nr = true;
        if (head == null)
        {
            put(item);

            return;
        }
        // A new first entry, or a second one after the only entry
        if (head == tail || head.item.pos > item.pos)
        {
            if (head.item.pos > item.pos)
            {
                Node t = head;

                head = new Node(item);

                head.next = t;
            } else
            {
                Node t = tail;

                tail = new Node(item);

                t.next = tail;
            }

            return;
        }

        Node t;

        // Stops at the first node whose successor has a greater pos, so the new entry goes after
        // all equal ones: inserting pos 5 into 3,5,7 yields 3,5,5,7.
        for (t = head; t.next != null; t = t.next)
        {
            if (t.next.item.pos > item.pos)
                break;
        }
        Node p = t.next; // 保存下一个节点
        t.next = new Node(item);
        t.next.next = p;
        // Inserting past the last node makes the new node the tail, so later put calls append
        // after it.
        if (p == null)
            tail = t.next;
    }

    /**
     * 取得链表的首部元素，并删除首部元素
     *
     * @return POSInf
     */
    private POSInf get()
    {
        if (head == null)
            return null;

        POSInf v = head.item;
        Node t = head.next;
        head = t;

        return v;
    }

    public Node getHead()
    {
        return head;
    }

    /**
     * 把q2中的词条逐个取出，按顺序插入当前表
     *
     * @param q2 CoreData
     */
    public void merge(CoreData q2)
    {
        POSInf pCur;

        // get removes q2's head each time, so q2's head is null once merge returns, and the same
        // POSInf objects now sit in this list.
        while ((pCur = q2.get()) != null)
            insert(pCur);
    }

    /**
     * 取得词的频率
     *
     * @return int 频率
     */
    public int getTotalFeq()
    {
        int totalFreq = 0;

        // An empty list gives -1, telling it apart from entries whose frequencies sum to 0;
        // otherwise frequencies 3 and 5 give 8.
        if (head == null)
            return -1;

        for (Node t = head; t != null; t = t.next)
            totalFreq += t.item.nFrequency;

        return totalFreq;
    }

    /**
     * 取得词性为特定词性的频率，0表示查找失败
     *
     * @param toFind short
     * @return int
     */
    public int getFeq(short toFind)
    {
        if (head == null)
            return 0;

        for (Node t = head; t != null; t = t.next)
        {
            // Returns the first matching entry's frequency, so a stored frequency of 0 looks the
            // same as a missing pos.
            if (t.item.pos == toFind)
                return t.item.nFrequency;
        }

        return 0;
    }

    /**
     * 检查指定的词性词条是否存在
     *
     * @param toFind short
     * @return boolean
     */
    public boolean findHandle(short toFind)
    {
        if (head == null)
            return false;

        for (Node t = head; t != null && t.item != null; t = t.next)
        {
            if (t.item.pos == toFind)
                return true;
        }

        return false;
    }

    /**
     * 删除指定的词性，如果不存在，则返回false
     *
     * @param toFind short
     * @return boolean
     */
    public boolean delHandle(short toFind)
    {
        if (head == null)
            return false;

        // p trails t by one node so a match can be unlinked by pointing p past it; only the first
        // entry with the pos is removed.
        Node p = head;
        Node t = head.next;

        if (p.item.pos == toFind)
        {
            head = head.next;

            return true;
        }

        for (; t != null && t.item != null; t = t.next)
        {
            if (t.item.pos == toFind)
            {
                p.next = t.next;
                if (t == tail)
                    tail = p;

                return true;
            }

            p = p.next;
        }
        return false;
    }

    public int size()
    {
        int count = 0;

        for (Node t = head; t != null; t = t.next)
            count++;

        return count;
    }

    public boolean oneSize()
    {
        if (head == null)
            return false;

        // True only for exactly one entry.
        return head.next == null;
    }

    @Override
    public String toString()
    {
        Node pCur = head;

        StringBuffer buf = new StringBuffer();

        while (pCur != null)
        {
            buf.append(pCur.item.toString());
            buf.append('\n');
            pCur = pCur.next;
        }

        return buf.toString();
    }
}
