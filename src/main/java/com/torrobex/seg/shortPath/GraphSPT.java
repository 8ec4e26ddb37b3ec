/*
 * Finds the cheapest path from vertex 0 to the last vertex by a Dijkstra-style search run
 * backwards from the last vertex over incoming edges. The constructor fills wt with each vertex's
 * cost to the last vertex and spt with its next vertex on that route; Output, called after
 * construction, follows spt from 0.
 */
package com.torrobex.seg.shortPath;

import java.util.ListIterator;

/**
 * 根据距离矩阵求最短路径
 */
public class GraphSPT {
	// 表示顶点i到根的距离
	private double[] wt;

	// 存放当前的最优路径
	private int[] spt;

	private int d;

	// 距离
	public double ratio = Double.MAX_VALUE;

	/**
	 * @param G
	 *            从某点到另外一个点需要的代价 d为边界，要最终到达到该点 p为距离，由于是初始化为很大的距离
	 */
	public GraphSPT(AdjList G) {
		int V = G.verticesNum;
		wt = new double[V];
		spt = new int[V];
		d = V - 1;
		// 初始化从第一到最后一个点的路径（从一段或者串）的权值(距离)
		for (int v = 0; v < d; v++) {
			wt[v] = Double.MAX_VALUE;
			spt[v] = Integer.MAX_VALUE;
		}
		spt[d] = Integer.MAX_VALUE;
		wt[d] = 0;
		DoublePQi pQ = new DoublePQi(V, wt);
		// 存入每个点，点上带的信息就是从第一个点的距离
		for (int v = 0; v < V; v++) {
			pQ.insert(v);
		}

		while (!pQ.empty()) {
			// 取出最小的点，即当前的点
			int v = pQ.getmin();

			// 如果上一个点的路径计算出是无穷大的，并且其到是最后一个点的话，是不可能到达的
			// 则结束
			if ((v != d) && (spt[v] == Integer.MAX_VALUE)) {
				// A popped vertex, other than the last, that no edge ever relaxed has no route to
				// the last vertex, so the search stops.
				return;
			}

			ListIterator<Edge> A = G.getAdjacencies(v);
			// 下一个点的边
			while (A.hasNext()) {
				Edge e = A.next();
				int w = e.startVertex;
				double P = wt[v] + e.cost;
				if (P < wt[w]) {
					wt[w] = P;
					pQ.lower(w);
					spt[w] = v;
				}
			}
			if (v == 0) {
				// Vertex 0 is settled, which is all Output needs.
				return;
			}

		}

	}

	public ArrayInt Output() {
		// 说明要么1个串要么0个串
		if (d < 1) {
			// With at most one vertex the path is fixed as [0, 1] and ratio is 0.
			ArrayInt nResult = new ArrayInt(2);
			nResult.data[0] = 0;
			nResult.data[1] = 1;
			ratio = 0;
			return nResult;
		}

		int k = 0;

		ArrayInt nResult = new ArrayInt(d + 2);
		nResult.data[0] = 0;
		int i = 1;
		// 从起点沿最优路径追溯到终点
		while (d > k) {
			// 取得路径上的下一个点
			k = spt[k];
			nResult.data[i] = k;
			i++;
		}
		nResult.size = i;

		// For example path 0→2→6→7 with wt[0]=3.0 gives i=4 and ratio 0.75.
		ratio = wt[0] / i;

		// 存储的是所处的位置，例如路径 vertex[0] -> vertex[2] -> vertex[6] -> vertex[7]
		// 所以路径的表现方式其实也是数组

		return nResult;
	}

}
