/*
 * Admits a request against a token description kept in the session under "tokenTemplateInfo". The
 * request must hit the token's target path, arrive before its end date and use an allowed "method"
 * parameter within its use limit. validate runs these checks in that order and stops at the first
 * failure. Only the last check writes to the session, so a request rejected by path or date uses
 * up no visits.
 */
package com.selnotix.kmss.sys.authentication.intercept;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenValidator implements IAuthenticationValidator {

	private static final Logger logger = LoggerFactory.getLogger(TokenValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
		//存在签名信息，那么验证信息没问题的情况下，直接放行
		if(validatorContext != null && validatorContext.getRequest() != null) {
			HttpServletRequest request = validatorContext.getRequest();
			HttpSession session = request.getSession();
			Object obj = session.getAttribute("tokenTemplateInfo");
			if(obj == null) {
				return false;
			}
			JSONObject tokenTemplateInfo = (JSONObject) obj;
			if(!validateTargetUrl(tokenTemplateInfo,request)){
				return false;
			}
			if(!validateVisitEndPeriod(tokenTemplateInfo)) {
				return false;
			}
			if(!validateVisitMethods(tokenTemplateInfo,request,session)) {
				return false;
			}
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 验证目标链接路径
	 * @param tokenTemplateInfo
	 * @param request
	 * @return
	 */
	private boolean validateTargetUrl(JSONObject tokenTemplateInfo, HttpServletRequest request) {
		String targetUrl = tokenTemplateInfo.getString("targetUrl");
		// The query is cut off before comparing, so "/sys/a.do?method=view" becomes "/sys/a.do".
		// Absolute URLs are compared with the request URL, which the servlet API returns without
		// its query; other targets are compared with the servlet path.
		int queryIndex = targetUrl.indexOf("?");
		String targetPath = queryIndex > -1 ? targetUrl.substring(0, queryIndex) : targetUrl;
		if (targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) {
			if (!targetPath.equals(request.getRequestURL().toString())) {
				return false;
			}
		} else {
			if (!targetPath.equals(request.getServletPath())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 验证截止日期
	 * @param tokenTemplateInfo
	 * @return
	 */
	private boolean validateVisitEndPeriod(JSONObject tokenTemplateInfo) {
		Date visitEndPeriod = tokenTemplateInfo.getDate("visitEndPeriod");
		Date nowDate = new Date();
		// A request at the end instant itself still passes; only a later time fails.
		if (nowDate.after(visitEndPeriod)) {
			return false;
		}
		return true;
	}

	/**
	 * 计算当次访问所使用的方法是否权限之内
	 * @param tokenTemplateInfo
	 * @param request
	 * @param session
	 */
	private boolean validateVisitMethods(JSONObject tokenTemplateInfo, HttpServletRequest request, HttpSession session) {
		String visitMethods = tokenTemplateInfo.getString("visitMethod");
		String requestMethod = request.getParameter("method");
		// Entries have the form name:limit and are separated by semicolons, as in "view:3;edit:0";
		// a limit of 0 means unlimited.
		String[] visitMethodSplit = visitMethods.split(";");
		boolean pass = false;
		JSONObject methodVisitInfo = tokenTemplateInfo.getJSONObject("methodVisitInfo");
		if(methodVisitInfo == null) {
			methodVisitInfo = new JSONObject();
		}
		String[] split = null;
		String method = null;
		long methodCount = 0L;
		for(String visitMethod : visitMethodSplit) {
			split = visitMethod.split(":");
			method = split[0];
			methodCount = Long.parseLong(split[1]);
			// With limit 3, the first matching call stores 1 and later calls raise the count to 3;
			// the fourth call is refused. A method not in the list, or a missing method parameter,
			// leaves pass false.
			if(method.equals(requestMethod)) {
				if(0 < methodCount) {//不等于0，所以走次数判断
					if(methodVisitInfo.containsKey(method)) {
						if(methodVisitInfo.getLong(method) < methodCount) {
							methodVisitInfo.put(method, methodVisitInfo.getLong(method) + 1);
							pass = true;
						}else {
							pass = false;
						}
					}else {
						methodVisitInfo.put(method, 1);
						pass = true;
					}
				}else {
					pass = true;//等于0，所以无限次放行
				}

			}
		}
		// The counts are written back to the session whatever the outcome, so they carry over to
		// later requests in the same session.
		tokenTemplateInfo.put("methodVisitInfo", methodVisitInfo);
		session.setAttribute("tokenTemplateInfo", tokenTemplateInfo);
		if(!pass) {
			return false;
		}
		return true;
	}

}
