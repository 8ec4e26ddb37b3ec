package com.torrobex.seg.shortPath;

/**
 * Indexed minimum priority queue over the vertices 0..V-1, ordered by the caller's key array. The
 * caller lowers a key in place and then calls lower(v).
 */
public class DoublePQi {
	private double[] key;

	// binary heap of vertices, from index 1
	private int[] pq;

	// position of each vertex in pq, 0 when absent
	private int[] qp;

	private int n;

	public DoublePQi(int V, double[] key) {
		this.key = key;
		pq = new int[V + 1];
		qp = new int[V];
	}

	public boolean empty() {
		return n == 0;
	}

	public void insert(int v) {
		pq[++n] = v;
		qp[v] = n;
		up(n);
	}

	/**
	 * Removes and returns the vertex with the smallest key.
	 */
	public int getmin() {
		int min = pq[1];
		swap(1, n--);
		qp[min] = 0;
		down(1);
		return min;
	}

	public void lower(int v) {
		up(qp[v]);
	}

	private void up(int k) {
		while (k > 1 && key[pq[k]] < key[pq[k / 2]]) {
			swap(k, k / 2);
			k = k / 2;
		}
	}

	private void down(int k) {
		while (2 * k <= n) {
			int j = 2 * k;
			if (j < n && key[pq[j + 1]] < key[pq[j]])
				j++;
			if (key[pq[k]] <= key[pq[j]])
				break;
			swap(k, j);
			k = j;
		}
	}

	private void swap(int i, int j) {
		int t = pq[i];
		pq[i] = pq[j];
		pq[j] = t;
		qp[pq[i]] = i;
		qp[pq[j]] = j;
	}
}
