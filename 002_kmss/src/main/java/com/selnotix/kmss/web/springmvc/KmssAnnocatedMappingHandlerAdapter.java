/*
 * Swaps each RequestResponseBodyMethodProcessor in the adapter's return value handlers for a
 * KmssRequestResponseBodyMethodProcessor after the base adapter has built its defaults. Every
 * other handler keeps its place and order. The content negotiation manager is copied into a local
 * field because the replacement processor is built with it at that point.
 */
package com.selnotix.kmss.web.springmvc;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

public class KmssAnnocatedMappingHandlerAdapter
		extends RequestMappingHandlerAdapter {

	/**
	 * Copy of the manager handed to the superclass. It is set only through
	 * setContentNegotiationManager, so it stays null if that setter is never called.
	 */
	private ContentNegotiationManager contentNegotiationManager;


	protected ContentNegotiationManager getContentNegotiationManager() {
		return contentNegotiationManager;
	}

	@Override
	public void setContentNegotiationManager(
			ContentNegotiationManager contentNegotiationManager) {
		super.setContentNegotiationManager(contentNegotiationManager);
		this.contentNegotiationManager = contentNegotiationManager;
	}

	/**
	 * 替换RequestResponseBodyMethodProcessor，使用KmssRequestResponseBodyMethodProcessor，以便全局加入RestResponse
	 */
	@Override
	public void afterPropertiesSet() {
		// This call must come first, because it fills the handler list that the loop below
		// rewrites.
		super.afterPropertiesSet();
		List<HandlerMethodReturnValueHandler> olds = this.getReturnValueHandlers();
		List<HandlerMethodReturnValueHandler> renew = new ArrayList<>();
		for (HandlerMethodReturnValueHandler h : olds) {
			if (h instanceof RequestResponseBodyMethodProcessor) {
				// The replacement takes the position of the handler it replaces, so it keeps that
				// handler's precedence. It is built with the converters and manager current at
				// this moment.
				renew.add(new KmssRequestResponseBodyMethodProcessor(
						this.getMessageConverters(),
						this.getContentNegotiationManager()));
			} else {
				renew.add(h);
			}
		}

		this.setReturnValueHandlers(renew);
	}
}
