/*
 * Returns the current user's personal share QR link as JSON. It first checks the switch through
 * the document service's isIndexOpen, and only then asks the person-code service for the URL, so
 * the two service beans are used in that order. The reply starts as status 1 and changes to status
 * 0 with a message when sharing is off, when the URL is empty, or when a call throws.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.third.ywork.service.IYworkDocPersonCodeService;
import com.selnotix.kmss.third.ywork.service.IYworkDocService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 查询云库个人二维码链接
 */
public class YworkDocPersonCodeAction extends ExtendAction
{
	protected IYworkDocPersonCodeService yworkDocPersonCodeService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request)
	{
		if (yworkDocPersonCodeService == null)
		{
			yworkDocPersonCodeService = (IYworkDocPersonCodeService) getBean("yworkDocPersonCodeService");
		}
		return yworkDocPersonCodeService;
	}
	
	/**
	 * Looked up lazily like the main service; it is only needed for the isIndexOpen check.
	 */
	private IYworkDocService yworkDocService = null;

	private IYworkDocService getYworkDocServiceImp() {
		if (yworkDocService == null) {
			yworkDocService = (IYworkDocService) getBean("yworkDocService");
		}
		return yworkDocService;
	}
	
	/**
	 * 个人中心页面   个人二维码
	 */
	public ActionForward findPersonCode(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-findPersonCode", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		json.put("status", "1");
		json.put("msg", "成功");
		try
		{
			boolean flg = getYworkDocServiceImp().isIndexOpen();
			if(flg) {
				String url = ((IYworkDocPersonCodeService) getServiceImp(request)).addPersonURL(request);
				// An empty URL is reported as failure rather than sent as an empty codeUrl.
				if(StringUtil.isNull(url)) {
					json.put("status", "0");
					json.put("msg", "分享的二维码链接为空");
				} else {
					json.put("codeUrl", url);
				}
			} else {
				json.put("status", "0");
				json.put("msg", "分享功能未开启");
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			json.put("status", "0");
			json.put("msg", e.getMessage());
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json.toString());
		TimeCounter.logCurrentTime("Action-findPersonCode", false, getClass());
		return null;
	}
}
