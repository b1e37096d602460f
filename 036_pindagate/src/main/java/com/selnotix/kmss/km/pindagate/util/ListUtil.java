/*
 * Merges two lists into a new one, keeping order and dropping from the second list what is already
 * present.
 */
package com.selnotix.kmss.km.pindagate.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表工具类
 */
public class ListUtil {

	/**
	 * 合并两个列表：先取第一个列表，再追加第二个列表中第一个列表没有的元素；null按空列表处理
	 */
	public static List mergeListsNoDuplicate(List first, List second) {
		List rtnList = new ArrayList();
		if (first != null) {
			rtnList.addAll(first);
		}
		if (second != null) {
			for (Object obj : second) {
				// contains uses equals, so [a,b,a] merged with [b,c,c] gives [a,b,a,c]; duplicates
				// inside the first list stay.
				if (!rtnList.contains(obj)) {
					rtnList.add(obj);
				}
			}
		}
		return rtnList;
	}
}
