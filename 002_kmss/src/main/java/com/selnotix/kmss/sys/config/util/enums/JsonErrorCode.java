/*
 * Pairs each result of the dictionary JSON output with a numeric code and a message: 0 for success
 * and 1001 to 1004 for the failures.
 */
package com.selnotix.kmss.sys.config.util.enums;

/**
 * 按数据字典输出文档JSON时的结果码
 */
public enum JsonErrorCode {

	SUCCESS(0, "ok"),

	DOC_NOT_FOUND(1001, "文档不存在"),

	DICT_NO_SET(1002, "未设置数据字典输出配置"),

	DICT_CONFIG_ERROR(1003, "读取数据字典输出配置出错"),

	EXCEPTION_NOT_SET(1004, "处理请求时发生错误");

	private final int errcode;

	private final String errmsg;

	private JsonErrorCode(int errcode, String errmsg) {
		this.errcode = errcode;
		this.errmsg = errmsg;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

}
