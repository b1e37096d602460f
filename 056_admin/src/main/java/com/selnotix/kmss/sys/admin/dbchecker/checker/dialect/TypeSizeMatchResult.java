/*
 * Outcome of comparing one field's configured length or precision with the database: whether they
 * match, which aspect differed, a message for the user, and whether repair is needed.
 */
package com.selnotix.kmss.sys.admin.dbchecker.checker.dialect;

/**
 * 字段长度（或精度）与数据库是否一致的检查结果
 */
public class TypeSizeMatchResult {

	// 不一致的方面：length或precision
	private String type;

	private boolean match;

	// 给用户的提示信息
	private String info;

	// 是否需要修复（配置大于数据库）
	private boolean error;

	/**
	 * The shorter constructors leave type and info null and error false.
	 */
	public TypeSizeMatchResult(boolean match) {
		this.match = match;
	}

	public TypeSizeMatchResult(String type, boolean match) {
		this.type = type;
		this.match = match;
	}

	public TypeSizeMatchResult(String type, boolean match, String info, boolean error) {
		this.type = type;
		this.match = match;
		this.info = info;
		this.error = error;
	}

	public String getType() {
		return type;
	}

	public boolean isMatch() {
		return match;
	}

	public String getInfo() {
		return info;
	}

	public boolean isError() {
		return error;
	}
}
