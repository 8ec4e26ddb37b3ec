/*
 * Gives each thread its own segmenter, part-of-speech tagger, four unknown-word recognizers and
 * three buffers, built together the first time that thread calls getInstance. The thread keeps
 * them for its whole life, and this class never hands one thread's objects to another thread.
 */
package com.torrobex.seg.result;

import com.torrobex.seg.segment.Segment;
import com.torrobex.seg.tag.SpanNormal;
import com.torrobex.seg.tag.UnknowWordOrg;
import com.torrobex.seg.tag.UnknowWordPerson;
import com.torrobex.seg.tag.UnknowWordPlace;
import com.torrobex.seg.tag.UnknowWordTransPerson;

/**
 * What a CnTokenizer reuses, one set per thread.
 */
public class ThreadContext {

	/**
	 * withInitial runs the constructor lazily, once for each thread, on that thread's first get.
	 */
	private static final ThreadLocal<ThreadContext> CONTEXT = ThreadLocal
			.withInitial(ThreadContext::new);

	public Segment seg = new Segment();

	public SpanNormal POSTagger = new SpanNormal();

	public UnknowWordPerson person = new UnknowWordPerson();

	public UnknowWordTransPerson transPerson = new UnknowWordTransPerson();

	public UnknowWordPlace place = new UnknowWordPlace();

	public UnknowWordOrg org = new UnknowWordOrg();

	public CircularWordResultBuffer result = new CircularWordResultBuffer();

	public CircularWordResultBuffer wordSeg = new CircularWordResultBuffer();

	public CircularTokenBuffer tokens = new CircularTokenBuffer();

	/**
	 * @return the calling thread's own context
	 */
	public static ThreadContext getInstance() {
		// Repeated calls on one thread return the same object, so its buffers still hold whatever
		// the last user left in them.
		return CONTEXT.get();
	}
}
