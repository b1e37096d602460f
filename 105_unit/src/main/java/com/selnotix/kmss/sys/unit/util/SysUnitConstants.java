/*
 * Shared constants for the unit module: integer unit types that are compared against a unit's
 * fdNature, string level codes that JAXBUtil.parserUnit uses to sort synced units into four
 * groups, and extension-point identifiers.
 */
package com.selnotix.kmss.sys.unit.util;

public interface SysUnitConstants {

	// 外部单位
	public static final int UNIT_TYPE_OUTER = 0;
	// 内部单位
	public static final int UNIT_TYPE_INNER = 1;
	// 同步单位
	public static final int UNIT_TYPE_SYNC = 2;

	/**
	 * 同级单位
	 */
	public static final String UNIT_LEVEL_EQUAL = "0";
	/**
	 * 上级单位
	 */
	public static final String UNIT_LEVEL_SUPERIOR = "1";
	/**
	 * 下级单位
	 */
	public static final String UNIT_LEVEL_SUBORDINATE = "-1";
	/**
	 * 其他单位中心下的单位
	 */
	public static final String UNIT_LEVEL_OTHER_CENTER = "3";

	/*********************** 扩展点 ****************************/
	public static final String EXT_POINT = "com.selnotix.kmss.sys.unit.rest.setting";
	public static final String EXT_ITEM = "options";

}
