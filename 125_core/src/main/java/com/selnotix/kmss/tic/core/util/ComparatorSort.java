/*
 * Comparator that orders strings by the position of the first prefix in orderStr that each string
 * starts with. Strings matching no prefix get index -1, so they sort before every matched string.
 */
package com.selnotix.kmss.tic.core.util;

import java.util.Comparator;

public class ComparatorSort implements Comparator<String> {

	private String[] orderStr;

	public ComparatorSort(String[] orderStr) {
		this.orderStr = orderStr;
	}

	@Override
	public int compare(String o1, String o2) {
		// A null on either side compares as equal to anything.
		if (o1 == null) {
			return 0;
		}
		if (o2 == null) {
			return 0;
		}
		int index1 = -1;
		int index2 = -1;
		for (int i = 0; i < orderStr.length; i++) {
			if (index1 == -1 && o1.startsWith(orderStr[i])) {
				index1 = i;
			}
			if (index2 == -1 && o2.startsWith(orderStr[i])) {
				index2 = i;
			}
			if (index1 > -1 && index2 > -1) {
				break;
			}
		}
		if (index1 == index2) {
			return 0;
		} else {
			// Example with orderStr {"b","a"}: "apple" gets 1 and "bat" gets 0, so "bat" sorts
			// first.
			return index1 > index2 ? 1 : -1;
		}
	}

}
