/*
 * Orders business-model properties by their display text. Each property's message key is resolved
 * through ResourceUtil, and the two strings are compared with ChinesePinyinComparator. Because it
 * implements the raw Comparator, any argument that is null or not a SysDictCommonProperty is
 * rejected with IllegalArgumentException.
 */
package com.selnotix.kmss.sys.config.dict;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Comparator;

/**
 * 控制业务模型属性的排序
 * 
 *
 */
public class SysDictCommonPropertyComparator implements Comparator{

	@Override
	public int compare(Object obj1, Object obj2) {
		if ((null != obj1 && null != obj2) && (obj1 instanceof SysDictCommonProperty && obj2 instanceof SysDictCommonProperty)) {
			SysDictCommonProperty prop1 = (SysDictCommonProperty) obj1;
			SysDictCommonProperty prop2 = (SysDictCommonProperty) obj2;
			String name1 = ResourceUtil.getString(prop1.getMessageKey());
			String name2 = ResourceUtil.getString(prop2.getMessageKey());
			// A key with no resource text stops the whole sort with a RuntimeException; the raw
			// key is not used as a fallback.
			if(null==name1){
				throw new RuntimeException("无法获取资源："+prop1.getMessageKey());
			}
			if(null==name2){
				throw new RuntimeException("无法获取资源："+prop2.getMessageKey());
			}
			return ChinesePinyinComparator.compare(name1, name2);
		} else {
			throw new IllegalArgumentException("两个参数都不能为空，且必须是com.selnotix.kmss.sys.config.dict.SysDictCommonProperty类型");
		}
	}

}
