/*
 * Makes the request-and-response constructor public for callers with no PageContext; all capture
 * behaviour is inherited.
 */
package com.selnotix.kmss.sys.ui.taglib.template;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 同TargetUrlContentAcquirer, 用于没有PageContext（只有请求和响应）时
 */
public class TargetUrlContentAcquirerExtend extends TargetUrlContentAcquirer {

	public TargetUrlContentAcquirerExtend(String url, HttpServletRequest request,
			HttpServletResponse response, String encoding) {
		super(url, request, response, encoding);
	}
}
