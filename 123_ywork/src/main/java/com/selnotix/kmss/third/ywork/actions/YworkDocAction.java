/*
 * Serves the document share-link endpoints as JSON. findDocURL first rejects news items whose
 * content type is not rtf, using isNewsWord; otherwise it asks the document service for the link
 * and copies its code URL, business id and company id into the reply. isOpen reports whether
 * sharing is available. Both write the JSON straight to the response and return a null forward, so
 * no page is rendered.
 */
package com.selnotix.kmss.third.ywork.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.news.model.SysNewsMain;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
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
 * 文档链接设置
 */
public class YworkDocAction extends ExtendAction
{
	protected IYworkDocService yworkDocService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request)
	{
		if (yworkDocService == null)
		{
			yworkDocService = (IYworkDocService) getBean("yworkDocService");
		}
		return yworkDocService;
	}
	
	/**
	 * 查询文档的二维码链接，以JSON输出
	 */
	public ActionForward findDocURL(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		TimeCounter.logCurrentTime("Action-checkDocExist", true, getClass());
		KmssMessages messages = new KmssMessages();
		// The defaults status 1 with empty yid and cid are sent unless a branch below overwrites
		// them, so a client always sees these four keys.
		JSONObject json = new JSONObject();
		json.put("status", "1");
		json.put("msg", "成功");
		json.put("yid", "");
		json.put("cid", "");
		try
		{
			//判断新闻的类型是word格式的提示暂不支持
			boolean bo = isNewsWord(request);
			if(bo) {
				json.put("status", "2");
				json.put("msg", "新闻类型为word格式，暂不支持");
			} else {
				YworkDoc doc = ((IYworkDocService) getServiceImp(request)).addDocURL(request);
				// An empty code URL counts as failure, and the message then comes from the error
				// text the service stored on the returned doc.
				if(StringUtil.isNull(doc.getFdCodeUrl())) {
					json.put("status", "0");
					json.put("msg", doc.getFdErrorMessage());
				} else {
					json.put("status", "1");
					json.put("msg", "成功");
					json.put("codeUrl", doc.getFdCodeUrl());
					if(StringUtil.isNotNull(doc.getFdBusinessId())) {
						json.put("yid", doc.getFdBusinessId());
					}
					if(StringUtil.isNotNull(doc.getFdCompanyId())) {
						json.put("cid", doc.getFdCompanyId());
					}

				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			json.put("status", "0");
			json.put("msg", e.getMessage());
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json.toString());
		TimeCounter.logCurrentTime("Action-checkDocExist", false, getClass());
		return null;
	}
	
	/**
	 * Returns true only for a SysNewsMain model whose content type is anything other than rtf; any
	 * other or missing model name gives false without a lookup.
	 */
	private boolean isNewsWord(HttpServletRequest request) throws Exception{
		boolean bo = false;
		String fdModelName = request.getParameter("fdModelName");
		String fdModelId = request.getParameter("fdModelId");
		if("com.selnotix.kmss.sys.news.model.SysNewsMain".equals(fdModelName)) {
			SysNewsMain news = (SysNewsMain) getServiceImp(request).findByPrimaryKey(fdModelId , fdModelName, true);
			if(!"rtf".equals(news.getFdContentType())) {
				bo = true;
			}
		}
		return bo;
	}
	
	/**
	 * 判断分享功能是否开启
	 */
	public ActionForward isOpen(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception
	{
		TimeCounter.logCurrentTime("Action-checkDocExist", true, getClass());
		KmssMessages messages = new KmssMessages();
		JSONObject json = new JSONObject();
		try
		{
			// isOpenFunc is a local set to false, so this reply carries status 0 and the disabled
			// message.
			boolean isOpenFunc = false;
			json.put("msg", "功能禁用,暂不提供");
			if(isOpenFunc) {
				json.put("status", "1");
			} else {
				json.put("status", "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			messages.addError(e);
			json.put("status", "0");
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(json.toString());
		TimeCounter.logCurrentTime("Action-checkDocExist", false, getClass());
		return null;
	}
}
