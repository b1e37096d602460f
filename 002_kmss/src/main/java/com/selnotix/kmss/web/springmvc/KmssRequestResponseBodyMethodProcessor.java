/*
 * Wraps controller return values in RestResponse before the standard body processor converts and
 * writes them. handleReturnValue runs preHandleReturnValue and passes its result to the
 * superclass. It then calls postHandleReturnValue with that same, possibly wrapped, value. Both
 * hooks are protected, so a subclass can change the steps around the write.
 */
package com.selnotix.kmss.web.springmvc;

import com.selnotix.kmss.web.RestResponse;
import com.selnotix.kmss.web.util.RequestUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.MethodParameter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

/**
 * 注册为returnHandler用来拦截@RestController Controller方法返回值
 *
 */
public class KmssRequestResponseBodyMethodProcessor
		extends RequestResponseBodyMethodProcessor {

	public KmssRequestResponseBodyMethodProcessor(
			List<HttpMessageConverter<?>> messageConverters,
			ContentNegotiationManager contentNegotiationManager) {
		super(messageConverters, contentNegotiationManager);
	}

	@Override
	public void handleReturnValue(Object returnValue, MethodParameter returnType,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest)
					throws IOException, HttpMediaTypeNotAcceptableException {
		returnValue  = this.preHandleReturnValue(returnValue, returnType, mavContainer, webRequest);
		super.handleReturnValue(returnValue, returnType, mavContainer, webRequest);
		this.postHandleReturnValue(returnValue, returnType, mavContainer, webRequest);
	}

	protected Object preHandleReturnValue(Object returnValue, MethodParameter returnType,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest){
		// A null value, or one that is already a RestResponse, goes through unchanged, so a value
		// is never wrapped twice.
		if ( returnValue!= null && !(returnValue instanceof RestResponse) ) {
			HttpServletRequest request = (HttpServletRequest) webRequest.getNativeRequest();
			// Only requests that RequestUtils.isApiRequest reports as non-API are wrapped. A
			// returned Map becomes RestResponse.ok(map) on an ordinary request but is passed as
			// the plain Map on an API request.
			if (!RequestUtils.isApiRequest(request)) {
				//TODO 全局返回RestResponse，此处需要限制
				RestResponse<Object> res = RestResponse.ok(returnValue);
				return res;
			}
		}
		return returnValue;
	}

	/**
	 * Empty hook. The value it receives is the one already written, after any wrapping.
	 */
	protected void postHandleReturnValue(Object returnValue, MethodParameter returnType,
			ModelAndViewContainer mavContainer, NativeWebRequest webRequest){}
}
