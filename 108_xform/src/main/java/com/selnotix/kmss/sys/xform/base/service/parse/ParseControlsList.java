/*
 * Ordered list of parse handlers in which each added handler whose class carries ParseAnnotation
 * is wrapped, so it runs only on tag nodes of its accepted control types. All constructors and
 * addAll go through add, where the wrapping happens. A handler already wrapped this way is stored
 * as is, so building one list from another does not wrap twice.
 */
package com.selnotix.kmss.sys.xform.base.service.parse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * 解析控件列表 
 * 
 * 按注解声明的接受类型包装解析处理器
 * 
 */
public class ParseControlsList implements Iterable<ParseHandler>{

	protected final List<ParseHandler> handlers = new ArrayList<>();
	
	public ParseControlsList() {
	}
	
	public ParseControlsList(List<ParseHandler> handlers) {
		addAll(handlers);
	}
	
	public ParseControlsList(ParseControlsList list) {
		addAll(list.handlers);
	}
	
	/**
	 * Returns null for a handler already inside a TypeAcceptWrapParseHandler. Otherwise it reads
	 * the annotation from the innermost handler, so wrappers of other kinds do not hide it.
	 */
	protected ParseAnnotation getParseAnn(ParseHandler handler) {
		if (ParseUtils.hasWrapWith(handler,
				TypeAcceptWrapParseHandler.class)) {
			return null;
		}
		
		ParseHandler sourceHandler = ParseUtils.getSourceParseHandler(handler);
		return sourceHandler.getClass().getAnnotation(ParseAnnotation.class);
	}
	
	protected ParseHandler wrapAnnotationAccept(ParseHandler handler) {
		ParseAnnotation ann = getParseAnn(handler);
		
		if (ann != null) {
			return new TypeAcceptWrapParseHandler(handler, ann.acceptType(), ann.removeDesignAttrs());
		} 
		
		return handler;
	}
	
	public void add(ParseHandler handler) {
		handlers.add(wrapAnnotationAccept(handler));
	}
	
	public void addAll(List<ParseHandler> handlers) {
		for (ParseHandler handler : handlers) {
			add(handler);
		}
	}
	
	@Override
	public Iterator<ParseHandler> iterator() {
		return handlers.iterator();
	}
	
	/**
	 * Tries the accept types in order; "*" matches any tag node. On the first match it optionally
	 * strips design attributes and returns the inner handler's result. Non-tag nodes and unmatched
	 * types return false without calling the inner handler.
	 */
	public static class TypeAcceptWrapParseHandler extends AbstractParseHandlerWraper implements ParseHandler,ParseHandlerWraper{

		private final String[] acceptTypes;
		private boolean removeDesignAttrs;

		public TypeAcceptWrapParseHandler(ParseHandler handler, String[] acceptTypes, boolean removeDesignAttrs) {
			super(handler);
			this.acceptTypes = acceptTypes;
			this.removeDesignAttrs = removeDesignAttrs;
		}

		@Override
		public boolean parse(ParseElement elem, ParseContext context)
			throws Exception {
			if (elem.isTagNode()) {
				for (String type : acceptTypes) {
					if (elem.isControlType(type)
							|| "*".equals(type)) {
						if (removeDesignAttrs) {
							elem.removeDesignAttrs();
						}
						return handler.parse(elem, context);
					}
				}
			}
			
			return false;
		}
		
	}
}
