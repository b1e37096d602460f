/*
 * splitList joins each item's toString with the separator and trims the final one, so [a, b] with
 * "," gives "a,b".
 */
package com.selnotix.kmss.elec.core.util;

import java.util.List;

public class CoreUtils {
	public static <O> String splitList(List<O> list, String split){
		StringBuilder rtn = new StringBuilder();
		for(O item: list){
			rtn.append(item.toString()).append(split);
		}
		// 去掉末尾多余的分隔符
		if(rtn.length()>0) {
			rtn.setLength(rtn.length() - String.valueOf(split).length());
		}
		return rtn.toString();
	}
}
