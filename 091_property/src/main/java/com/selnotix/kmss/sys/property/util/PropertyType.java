/*
 * Maps each property input control to the query operator code used for it, through a
 * getDisplayType override on each constant. Only text looks at the data type: Double and Long give
 * BT, and any other type gives LIKE. Checkbox gives IN, and every remaining control gives EQ
 * whatever the argument.
 */
package com.selnotix.kmss.sys.property.util;

public enum PropertyType {
	
	/**
	 * 单选
	 */
	radio {
		public String getDisplayType(String type) {
			return "EQ";
		}
	},
	/**
	 * 多行文本
	 */
	textarea {
		public String getDisplayType(String type) {
			return "EQ";
		}
	},
	/**
	 * 多选
	 */
	checkbox {
	
		public String getDisplayType(String type) {
				return "IN";
		}
	},
	/**
	 * 文本
	 */
	text {
	
		public String getDisplayType(String type) {
			if("Double".equals(type)|| "Long".equals(type)) {
				return "BT";
			}
			return "LIKE";
		}
	},
	/**
	 * 下拉列表
	 */
	select {
	
		public String getDisplayType(String type) {
			return "EQ";
		}
	},
	/**
	 * 日历
	 */
	calendar {
	
		public String getDisplayType(String type) {
			return "EQ";
		}
	},
	/**
	 * 树形框
	 */
	tree {
	
		public String getDisplayType(String type) {
			return "EQ";
		}
	},
	/**
	 * 地址本
	 */
	address {
	
		public String getDisplayType(String type) {
			return "EQ";
		}
	},
	;
	
	public abstract String getDisplayType(String type) ;
}
