/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.selnotix.kmss.sys.ftsearch.exception;

/**
 * 索引模式异常：文档的索引模式、数据字典或字段不可用，当前模块的文档无法建索引
 */
public class IndexModelException extends Exception {

	private static final long serialVersionUID = 1L;

	public IndexModelException(String msg) {
		super(msg);
	}
}
