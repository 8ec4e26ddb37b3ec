/*
 * Picks one part-of-speech tag per word by a Viterbi search over negative-log costs. POSTagging
 * calls getFrom, which builds one stage of candidate tags per word after a start stage, then
 * getBestPOS, which runs disamb to add each candidate's cheapest predecessor cost plus a context
 * transition cost and follows bestPrev links back, and finally writes the tags onto the words.
 */
package com.torrobex.seg.tag;

import com.torrobex.seg.result.CircularWordResultBuffer;
import com.torrobex.seg.segment.WordResult;
import com.torrobex.seg.utility.ContextStatLexical;
import com.torrobex.seg.utility.CoreData;
import com.torrobex.seg.utility.DicCore;

import java.util.Iterator;

public class SpanNormal {
	// 最开始点/串
	private static short beginTag = 0;

	private ArrayNode[] stages;

	// 上下文
	public static ContextStatLexical context = ContextStatLexical.getInstance();

	protected void getFrom(CircularWordResultBuffer pWordItems, DicCore dictCore) {
		// 遍历每个串中的部词性以及这组结果中的粗分结果
		int i = 1;
		// 保存结果的表
		stages = new ArrayNode[pWordItems.getAvailable() + 1];// +1是为了开始标志

		// 第一个状态
		stages[0] = new ArrayNode(1);
		// 生成根节点
		Node node = new Node(beginTag, 0);// 0代表-ln1=0
		stages[0].add(node);

		Iterator<WordResult> it = pWordItems.iterator();
		WordResult wordResult = it.next();

		// The buffer's iterator is read until it returns null, one stage per word.
		while (wordResult != null) {
			if (wordResult.pos > 0)// 已确定词性
			{// 就是生成一段专用于存放该词性的空间
				stages[i] = new ArrayNode(1);
				if (wordResult.fee == 0) {// 没有处理好，而导致为0
					// Keeps -ln(fee) finite; a zero fee would give infinity.
					wordResult.fee = 0.00001;// 是一个无效值
				}
				// Cost is -ln(fee) + ln(tag frequency + 1), floored at 0; e.g. fee 0.5 with
				// frequency 0 gives about 0.69.
				Node n = new Node(wordResult.pos, -Math
						.log(wordResult.fee)
						+ Math.log(context.getFrequency(wordResult.pos)
								+ 1));
				if (n.dFrequency < 0)
				{// 0
					n.dFrequency = 0;
				}
				stages[i].add(n);

			} else {
				// 根据个数来生成相应的内容
				stages[i] = new ArrayNode(10);
				// A negative pos carries a user tag whose fee becomes its cost as is; dictionary
				// tags are still added beside it.
				if (wordResult.pos < 0) {// 用户自定义的，就直接放入进去吧，直接取得其出现的概率
					Node n = new Node((short) -wordResult.pos, wordResult.fee);
					stages[i].add(n);
				}
				// 放入的是这个串不同的词性的个数不考虑其他
				CoreData freqMap = dictCore.getHandle(wordResult.word);
				if (freqMap != null) {
					int nPOSCount = freqMap.size(); /* 该词词性的个数 */
					// 要计算可能此词出用一次的，这里和标注有一定的联系
					CoreData.Node pCur = freqMap.getHead();
					// Each dictionary tag costs -ln(1 + its count) + ln(context frequency + number
					// of tags); e.g. count 9, frequency 90, two tags: -ln 10 + ln 92 ≈ 2.22.
					while (pCur != null) {
						// 这个地方取得转移汉语词性的变化
						Node n = new Node(pCur.item.pos, -Math
								.log(1 + pCur.item.nFrequency)
								+ Math.log((context.getFrequency(pCur.item.pos) + nPOSCount)));
						stages[i].add(n);
						pCur = pCur.next;
					}

				} else {// 字典里没有这个词，且还没有候选词性时，给一个默认词性0
					if (stages[i].size == 0) {
						Node n = new Node((short) 0, 0.0);
						stages[i].add(n);
					}
				}
			}
			i++;
			wordResult = it.next();
		}
	}

	// 计算出每个词性出现的概率
	protected void disamb() {
		Node nMinCandidate = null;
		double dMinFee;

		for (int i = 1; i < stages.length; i++) // 要从第二个起点
		{
			for (int j = 0; j < stages[i].size; j++) // 每个转台的每个元素(即点或段)
			{
				dMinFee = Double.MAX_VALUE;
				// 通过前一个的转态的值，计算当前的点或段的值，一个拥有多个可能值，那么只能
				// 选取其中耗费最小和肯能性最大的值，其它抛弃
				// 这里上下文是作为边的支取的耗费赋给边
				for (int k = 0; k < stages[i - 1].size; k++) // 上一级的元素
				{
					// Transition cost from the earlier tag to this one, added to that node's
					// running cost; the cheapest total picks bestPrev.
					double dTmp = -Math
							.log(context.getContextPossibility(
									stages[i - 1].data[k].tag, stages[i].data[j].tag));// 权重

					dTmp += stages[i - 1].data[k].dFrequency;

					if (dTmp < dMinFee) {
						nMinCandidate = stages[i - 1].data[k];
						dMinFee = dTmp;
					}
				}
				// 放到当前项中
				stages[i].data[j].bestPrev = nMinCandidate;

				stages[i].data[j].dFrequency += dMinFee;

			}// 第二级循环
		}// 第一级循环
	}

	// 得到词性
	protected short[] getBestPOS() {
		Node n;
		short[] bestTag = new short[stages.length];
		int i;

		// 第一个地点点的方式存在放的，所以它的有效数据是从1开始存的
		disamb();

		// 词的个数
		i = stages.length - 1;// 最后一个节点
		// Backtracking starts from the first candidate of the last stage; bestTag[0] belongs to
		// the start node and stays 0.
		bestTag[i] = stages[i].data[0].tag;
		n = stages[i].data[0].bestPrev;
		i--;

		// 还原,i > 0让第一个的位置空着，因为第一个是头
		while (i > 0) {
			bestTag[i] = n.tag;
			n = n.bestPrev;
			i--;
		}
		return bestTag;
	}

	public void POSTagging(CircularWordResultBuffer pWordItems,
			DicCore dictCore) {
		short[] bestTag;// 需要计算
		Iterator<WordResult> it;
		WordResult wordResult;

		// 生成词性
		getFrom(pWordItems, dictCore);
		// 做歧义词的词性
		bestTag = getBestPOS();

		// 将结果从新填加到原来的结果中
		it = pWordItems.iterator();
		// bestTag[j] belongs to the j-th word, since index 0 is the start stage.
		for (int j = 1; j < stages.length; j++) {
			wordResult = it.next();
			wordResult.pos = bestTag[j];
		}
	}

}
