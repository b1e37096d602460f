/*
 * Holds the string codes the fee module compares against: trip types, ledger states, and the field
 * types and field positions used by mobile configuration.
 */
package com.selnotix.kmss.fssc.fee.constant;

public interface FsscFeeConstant {

	/**
	 * 出差类型
	 */
	public static final String FSSC_TRIP_YPE_1 = "1";
	public static final String FSSC_TRIP_YPE_2 = "2";


	/**
	 *
	 *
	 * 台账类型
	 */
	String FSSC_FEE_LEDGER_TYPE_INIT = "1";
	/**
	 * Fields of an interface are implicitly public static final. The codes overlap between groups
	 * ("1" appears in each), so a value must be checked against the constants of its own group.
	 */
	String FSSC_FEE_LEDGER_TYPE_USING = "2";
	String FSSC_FEE_LEDGER_TYPE_USED = "3";


	/**
	 *
	 * 移动端配置，字段维护，字段类型
	 */
	String FSSC_FEE_MOBILE_CONFIG_FIELD_TYPE_NORMAL = "1";	// 基础
	String FSSC_FEE_MOBILE_CONFIG_FIELD_TYPE_DATETIME = "2";// 日期/时间
	String FSSC_FEE_MOBILE_CONFIG_FIELD_TYPE_OBJECT = "3"; // 对象
	String FSSC_FEE_MOBILE_CONFIG_FIELD_TYPE_ORG = "4"; 	// 组织
	String FSSC_FEE_MOBILE_CONFIG_FIELD_TYPE_DETAIL = "5"; // 明细表

	/**
	 * 字段位置（主表、明细表）
	 */
	String FSSC_FEE_MOBILE_CONFIG_FIELD_POSITION_MAIN = "1";
	String FSSC_FEE_MOBILE_CONFIG_FIELD_POSITION_DETAIL = "2";
}
