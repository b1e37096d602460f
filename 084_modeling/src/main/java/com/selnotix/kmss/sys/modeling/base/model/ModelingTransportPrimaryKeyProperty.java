package com.selnotix.kmss.sys.modeling.base.model;

import java.util.List;

/**
 * @see ModelingTransportProperty
 * <p>
 * 建模引擎传输属性表单数据
 * </p>
 * <p>
 * 主数据关键字只能作为主键关键字。
 * </p>
 * 
 */
public class ModelingTransportPrimaryKeyProperty
		extends ModelingTransportProperty {
	
	/**
	 * 虚方法
	 * <p>
	 * 主数据关键字没有外键属性列表。
	 * </p>
	 */
	@Override
	public List getKeyList() {
		// Always throws, as setKeyList does too: a primary-data keyword is only ever a primary key
		// and has no foreign-key property list.
		throw new UnsupportedOperationException("主数据关键字没有外键属性列表。");
	}

	/**
	 * 虚方法
	 * <p>
	 * 主数据关键字没有外键属性列表。
	 * </p>
	 */
	@Override
	public void setKeyList(List keyList) {
        throw new UnsupportedOperationException("主数据关键字没有外键属性列表。");
	}
}
