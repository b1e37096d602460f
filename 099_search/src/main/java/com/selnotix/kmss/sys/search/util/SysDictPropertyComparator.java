/*
 * Orders data-dictionary properties by display name using a Chinese pinyin comparison. It keeps no
 * state, so one shared instance is exposed. The display name comes from the resource bundle
 * through the message key, or, for extension properties without a key, from their label.
 */
package com.selnotix.kmss.sys.search.util;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;

import java.util.Comparator;

/**
 * 数据字典对象比较器，用于对数据字典对象按中文名进行比较
 * 
 */
public class SysDictPropertyComparator implements
		Comparator<SysDictCommonProperty> {

	private static final SysDictPropertyComparator instance = new SysDictPropertyComparator();

	public static SysDictPropertyComparator getInstance() {
		return instance;
	}

	@Override
	public int compare(SysDictCommonProperty prop1, SysDictCommonProperty prop2) {
		if(prop1==null || prop2 == null){
			throw new IllegalArgumentException("两个参数都不能为空");
		}
		String name1 = getCompareName(prop1);
		String name2 = getCompareName(prop2);
		// A null name means neither source produced text, so the comparison throws with the
		// message key in the text and any sort using it stops.
		if (name1 == null)
			throw new RuntimeException("无法获取资源："
					+ prop1.getMessageKey());
		if (name2 == null)
			throw new RuntimeException("无法获取资源："
					+ prop2.getMessageKey());
		return ChinesePinyinComparator.compare(name1, name2);
		
	}

	private String getCompareName(SysDictCommonProperty prop){
		String name = null;
		// The message key wins even for extension properties that also carry a label.
		if (StringUtil.isNotNull(prop.getMessageKey())) {
			name = ResourceUtil.getString(prop.getMessageKey());
		} else if (prop instanceof SysDictExtendProperty) {
			name = ((SysDictExtendProperty) prop).getLabel();
		}
		return name;
	}


}
