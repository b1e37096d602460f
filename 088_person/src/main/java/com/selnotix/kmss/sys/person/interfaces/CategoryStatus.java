/*
 * Status of a navigation category, stored as an Integer: 2 for started and 1 for stopped. It
 * converts in both directions and can parse the status from a string.
 */
package com.selnotix.kmss.sys.person.interfaces;

/**
 * 分类导航-状态
 * 
 */
public enum CategoryStatus {
	/**
	 * 启动
	 */
	STARTED(2),
	/**
	 * 停用
	 */
	STOPED(1);

	public static final String ENUMS_TYPE = "sysPerson_fdStatus";

	final Integer value;

	CategoryStatus(Integer status) {
		this.value = status;
	}

	public Integer getValue() {
		return value;
	}

	public static CategoryStatus valueOf(Integer status) {
		// The comparison unboxes the Integer, so a null status throws NullPointerException rather
		// than the IllegalArgumentException below.
		if(status == 1) {
			return STOPED;
		}
		if(status == 2) {
			return STARTED;
		}
		throw new IllegalArgumentException("unknow status " + status);
	}

	public static CategoryStatus parseStatus(String status) {
		// For example, "2" parses to 2 and returns STARTED; text that is not a number throws
		// NumberFormatException from Integer.valueOf.
		return valueOf(Integer.valueOf(status));
	}
}
