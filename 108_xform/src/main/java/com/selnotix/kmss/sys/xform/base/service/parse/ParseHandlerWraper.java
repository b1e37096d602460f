/*
 * Handler decorator exposing its wrapped handler, unwrapped by ParseUtils.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

/**
 * 获取被包含的ParseHandler
 * 
 */
public interface ParseHandlerWraper {
	public abstract ParseHandler getWrappedParseHandler();
}
