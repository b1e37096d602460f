/*
 * Computes the differences from a full LCS table, which takes n*m comparisons and memory. It then
 * walks both sides once, emitting the gap before each match and any gap left at the end. Two empty
 * inputs give an empty array.
 */
package com.selnotix.kmss.kms.wiki.util.compare;

import java.util.ArrayList;
import java.util.List;

/**
 * 找出两个比较对象之间的差异：按最长公共子序列对齐，未对齐的连续部分即为一处差异
 */
public class RangeDifferencer {

	public static RangeDifference[] findDifferences(IRangeComparator left,
			IRangeComparator right) {
		int n = left.getRangeCount();
		int m = right.getRangeCount();
		// lcs[i][j]: left[i..] 与 right[j..] 的最长公共子序列长度
		int[][] lcs = new int[n + 1][m + 1];
		for (int i = n - 1; i >= 0; i--) {
			for (int j = m - 1; j >= 0; j--) {
				lcs[i][j] = left.rangesEqual(i, right, j) ? lcs[i + 1][j + 1] + 1
						: Math.max(lcs[i + 1][j], lcs[i][j + 1]);
			}
		}
		List<RangeDifference> diffs = new ArrayList<RangeDifference>();
		int i = 0, j = 0, li = 0, rj = 0;
		while (i < n || j < m) {
			if (i < n && j < m && left.rangesEqual(i, right, j)) {
				if (i > li || j > rj) {
					diffs.add(new RangeDifference(li, i - li, rj, j - rj));
				}
				li = ++i;
				rj = ++j;
			} else if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) {
				j++;
			} else {
				i++;
			}
		}
		if (i > li || j > rj) {
			diffs.add(new RangeDifference(li, i - li, rj, j - rj));
		}
		return diffs.toArray(new RangeDifference[diffs.size()]);
	}
}
