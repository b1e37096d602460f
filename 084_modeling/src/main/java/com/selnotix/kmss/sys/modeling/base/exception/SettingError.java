/*
 * Holds shared, ready-made setting exceptions that callers can reuse instead of building new ones.
 */
package com.selnotix.kmss.sys.modeling.base.exception;

/**
 * 错误
 *
 */
public class SettingError {

	/**
	 * Built with the two-argument constructor, so its message reads "ERROR_SETTING::数据格式错误!!!".
	 */
	public final static SysModelingSettingException ERROR_SETTING = new SysModelingSettingException("ERROR_SETTING",
			"数据格式错误!!!");

	/**
	 * Shares the code "NULL" with NOT_FOUND, so only desc tells the two apart.
	 */
	public final static SysModelingSettingException NOT_FOUND_TAGERT_MODEL = new SysModelingSettingException("NULL",
			"找不到目标表单");

	public final static SysModelingSettingException NOT_FOUND = new SysModelingSettingException("NULL", "找不到目标");
}
