/*
 * Lists the log recording modes with the integer each one is stored as, read through getVal as an
 * Integer.
 */
package com.selnotix.kmss.sys.config.util.enums;

/**
 * 数据字典属性在操作日志中的记录方式（canLogShow），未设置时为1：完整描述
 */
public enum DictLogShow {

	/**
	 * 不记录
	 */
	NOT_RECORD(0),

	/**
	 * 简单描述：记录有修改，但以保护值代替内容
	 */
	SIMPLE_DES(2);

	private final Integer val;

	private DictLogShow(int val) {
		this.val = val;
	}

	public Integer getVal() {
		return val;
	}

}
