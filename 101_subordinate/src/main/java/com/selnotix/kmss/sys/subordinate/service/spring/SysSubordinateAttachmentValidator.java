/*
 * Decides whether an attachment belonging to a subordinate document may be read. The attachment
 * must name its owning model id and model name. The current request must also be tied to the
 * subordinate area in one of three ways: by its URI, by its Referer header or "Refer" attribute,
 * or by an htmlviewer query string. Only then does the subordinate service's checkAuth give the
 * answer. In every other case the result is false.
 */
package com.selnotix.kmss.sys.subordinate.service.spring;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.borrow.service.ISysAttBorrowBusinessModuleValidator;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateService;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * 下属文档的文件校验器
 *
 */
public class SysSubordinateAttachmentValidator implements  ISysAttBorrowBusinessModuleValidator {

	private ISysSubordinateService sysSubordinateService;
	public void setSysSubordinateService(ISysSubordinateService sysSubordinateService) {
		this.sysSubordinateService = sysSubordinateService;
	}

	@Override
	public boolean validate(ValidatorRequestContext validatorContext,
							SysAttMain attMain) throws Exception {
		// Without a model id and model name there is nothing to pass to checkAuth, so the
		// attachment is refused.
		if (attMain == null || StringUtil.isNull(attMain.getFdModelId())
				|| StringUtil.isNull(attMain.getFdModelName())) {
			return false;
		}

		HttpServletRequest request = Plugin.currentRequest();
		if (request != null) {
			String queryString = request.getQueryString();
			boolean isContains = false;
			String url = request.getRequestURI();

			String method = validatorContext.getParameter("method");
			// A URI match only counts when the method parameter is exactly "read". A missing or
			// different method refuses at once, before the referer or viewer checks are tried.
			if (isContains(url)) {
				if (StringUtil.isNull(method)
						|| !"read".equals(method)) {
					return false;
				}
				//不直接返回true，路径匹配后仍需校验权限
				isContains = true;
			}

			if (!isContains) {
				// The Referer header is used first, and the "Refer" request attribute only when
				// the header is empty.
				url = getReferUrl(request);
				if (isContains(url)) {
					isContains = true;
				}
			}

			// The viewer check only runs when neither the URI nor the referer matched.
			if (!isContains && StringUtil.isNotNull(queryString)
					&& queryString.contains("viewer=htmlviewer")) {
				isContains = true;
			}

			if (isContains) {
				return sysSubordinateService.checkAuth(attMain.getFdModelId(),
						attMain.getFdModelName(), null);
			}
		}
		// Reached when there is no current request or none of the three checks matched.
		return false;
	}

	private boolean isContains(String url) {
		if (StringUtil.isNotNull(url)
				&& url.contains("sys/subordinate")) {
			return true;
		}
		return false;
	}

	private String getReferUrl(HttpServletRequest request) {
		String refererUrl = request.getHeader("Referer");
		if (StringUtil.isNull(refererUrl)) {
			refererUrl = (String) request.getAttribute("Refer");
		}
		return refererUrl;

	}
}
