/*
 * Holds one sort column as read from the order configuration: its dictionary property, table name
 * and order type string. The name is qualified as "table.field", and the label is resolved for
 * display.
 */
package com.selnotix.kmss.sys.modeling.base.result.model;

import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * 排序字段
 *
 */
public class ViewOrderByColumn {

	public ViewOrderByColumn() {
	};

	public ViewOrderByColumn(SysDictCommonProperty property, String tableName,
			String orderType) {
		this.tableName = tableName;
		this.property = property;
		this.orderType = orderType;
	}

	private String tableName;

	private SysDictCommonProperty property;

	private String orderType;

	public SysDictCommonProperty getProperty() {
		return property;
	}

	/**
	 * Returns display text rather than a key: extend properties give their own label, and others
	 * resolve the message key.
	 */
	public String getMessageKey() {
		if(property instanceof SysDictExtendProperty) {
			return ((SysDictExtendProperty) property).getLabel();
		}
		return ResourceUtil.getString(property.getMessageKey());
	}

	/**
	 * Only complex properties can be calculated here; list and extend properties report false.
	 */
	public boolean isCalculated() {
		if (property instanceof SysDictComplexProperty)
			return ((SysDictComplexProperty) property).isCalculated();
		return false;
	}

	/**
	 * There is no extendDataModelInfo segment, so extend fields give "t.fdA".
	 */
	public String getName() {
		return new StringBuilder(String.valueOf(tableName)).append(".").append(property.getName()).toString();
	}

	public String getOrderType() {
		return orderType;
	}
}
