/*
 * Two AJAX endpoints that print JSON straight to the response and return no forward. getHtml has
 * the mobile form generation service build HTML from the request, and deCodeHtml has the
 * Base64-to-HTML service convert the request's content. Both resolve their service bean on every
 * call.
 */
package com.selnotix.kmss.sys.xform.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.xform.base.service.IConvertBase64ToHtml;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;

public class SysFormTemplateHtmlAction extends BaseAction {
	
	/**
	 * 构建html代码生成服务
	 */
	public void getHtml(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// UTF-8 is set on the request and the response before the service reads parameters or
		// output is written.
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		// 调用ajax数据获取方法
		IJSONDataBean sysMobileFormGenerateService = (IJSONDataBean) SpringBeanUtil.getBean("sysMobileFormGenerateService");
		JSON html = sysMobileFormGenerateService.getDataJSON(new RequestContext(request));
		// Prints the JSON's text form; the void return means the framework does not forward.
		response.getWriter().print(html);
	}
	
	
	/**
	 * 将Base64内容转换为html
	 */
	public void deCodeHtml(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		IConvertBase64ToHtml convertBase64ToHtmlService = (IConvertBase64ToHtml) SpringBeanUtil.getBean("convertBase64ToHtmlService");
		JSON dataJSON = convertBase64ToHtmlService.getDataJSON(new RequestContext(request));
		response.getWriter().print(dataJSON);
	}
	
	
	
}
