/*
 * Scans a set in order and returns the first element whose valueEquals accepts the value, or null
 * if none does; with an unordered set, the match found follows iteration order.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration;

import java.util.Iterator;
import java.util.Set;

public class EnumUtils {
	
	
	/**
	 * 根据值来获取枚举，如果找到，则返回枚举，否则返回null
	 * @param enums 枚举集合
	 * @param value 值
	 * @return 枚举值
	 */
	public static ValueEquals findByValueEqual(Set<? extends ValueEquals> enums, Object value){
		Iterator<? extends ValueEquals> iterator = enums.iterator();
		while (iterator.hasNext()) {
			ValueEquals e = iterator.next();
			if(e.valueEquals(value)) {
				return e;
				
			}
		}
		return null;
	}
}
