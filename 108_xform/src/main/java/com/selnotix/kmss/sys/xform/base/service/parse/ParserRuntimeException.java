/*
 * Unchecked wrapper for a failure while parsing HTML; the original exception is kept as its cause.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

/**
 * 解析HTML时的异常, 以运行时异常抛出以便穿过不声明受检异常的迭代方法
 */
public class ParserRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ParserRuntimeException(Throwable cause) {
		super(cause);
	}
}
