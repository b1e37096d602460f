/*
 * Base for parse handler wrappers: stores the wrapped handler once, for subclasses to delegate to
 * and for callers to unwrap.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

public abstract class AbstractParseHandlerWraper implements ParseHandlerWraper {
	
	protected final ParseHandler handler;
	
	public AbstractParseHandlerWraper(ParseHandler handler) {
		this.handler = handler;
	}

	@Override
	public ParseHandler getWrappedParseHandler() {
		return handler;
	}

}
