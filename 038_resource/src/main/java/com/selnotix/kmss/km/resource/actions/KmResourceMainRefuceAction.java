/*
 * Handles the rejection reason for a resource request. One method shows the reason page, and
 * another saves the entered reason through the request service. getServiceImp returns null, so the
 * saving goes through getResourceMainServiceImp, which fetches the request service on first use
 * and caches it in a field.
 */
package com.selnotix.kmss.km.resource.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.forms.KmResourceMainRefuceForm;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmResourceMainRefuceAction extends ExtendAction {

	/**
	 * Reads and fills the kmResourceMainService field declared further down, so the service is
	 * looked up only once per action instance.
	 */
	protected IBaseService getResourceMainServiceImp(){
		if(kmResourceMainService==null)
			kmResourceMainService=(IKmResourceMainService)getBean("kmResourceMainService");
		return kmResourceMainService;
	}
	
	/**
	 * 显示驳回理由页面
	 */
	public ActionForward showRefuce(ActionMapping mapping, ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response){
		return getActionForward("showRefuce", mapping, form, request, response);
	}
	protected IKmResourceMainService kmResourceMainService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

	/**
	 * The reason is saved only when the form holds one; a blank reason still leads to the success
	 * page with nothing updated. The request id comes from fdId, and any error leads to the
	 * failure page. The return page with button 0 is saved either way.
	 */
	public ActionForward refuceDraw(ActionMapping mapping, ActionForm form,
									HttpServletRequest request,
									HttpServletResponse response) throws Exception{
		KmssMessages messages = new KmssMessages();
		try{
			KmResourceMainRefuceForm kmResourceMainRefuceForm = (KmResourceMainRefuceForm)form;
			//获取申请单的Id
			String id=request.getParameter("fdId");
			//判断表单中是否填写驳回理由
			if(StringUtil.isNotNull(kmResourceMainRefuceForm.getFdReason())){
				//更新驳回理由
				((IKmResourceMainService)getResourceMainServiceImp()).updateRefuceReason(kmResourceMainRefuceForm,id);
			}
		}catch(Exception e){
			messages.addError(e);
		}
		KmssReturnPage.getInstance(request).addMessages(messages).addButton(
				0).save(request);
		if (messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("success", mapping, form, request, response);
	}

}
