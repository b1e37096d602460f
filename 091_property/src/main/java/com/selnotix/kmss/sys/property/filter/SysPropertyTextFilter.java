/*
 * Base for filters shown as a text input. It accepts numeric properties displayed as text and
 * returns a text-type FilterItem with no options. It gives subclasses helpers to trim input and
 * split values, while the HQL conversion is left to them.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;

/**
 * 文本框输入的筛选: 列表页显示为输入框, 输入值由子类转成HQL片段.
 * 默认接受以文本框显示的数值属性(Integer、Long、Double)。
 */
public abstract class SysPropertyTextFilter implements ISysPropertyFilter {

	@Override
	public boolean accept(SysDictModel sysDictModel,
			SysPropertyDefine sysPropertyDefine) throws Exception {
		String type = sysPropertyDefine.getFdType();
		// Both checks are exact, case-sensitive matches: a "Double" define with display type
		// "text" is accepted, but type "double" or display type "select" is not.
		return "text".equals(sysPropertyDefine.getFdDisplayType())
				&& ("Integer".equals(type) || "Long".equals(type)
						|| "Double".equals(type));
	}

	/**
	 * 输入框没有预置选项
	 */
	@Override
	public FilterItem doOptionFilter(SysDictModel sysDictModel,
			SysPropertyFilterSetting filterSetting) throws Exception {
		FilterItem filterItem = new FilterItem();
		filterItem.setIsText(true);
		filterItem.setOptions(null);
		filterItem.setType("text");
		return filterItem;
	}

	/**
	 * 整理输入值, 默认去掉首尾空白
	 */
	protected String format(String str) {
		// Null stays null; input of only whitespace becomes an empty string.
		return str == null ? null : str.trim();
	}

	/**
	 * 多个值(或范围上下限)之间的分隔符
	 */
	protected String getSplitStr() {
		return ";";
	}
}
