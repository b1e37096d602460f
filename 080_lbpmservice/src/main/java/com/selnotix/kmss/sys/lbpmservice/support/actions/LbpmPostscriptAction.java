/*
 * Handles postscripts attached to audit notes. add prepares a new postscript form through
 * createNewForm, which loads the audit note, its process and the main document named by that
 * process, exposes the document's form in the request and prefills ids, time and creator. save
 * then persists the submitted form through the service. findByAuditNoteId returns one note's
 * postscripts as URL-encoded JSON, list4mobile puts them in a request attribute for a mobile list
 * view, and getNotifyType prints a JSON object from the service. All handlers share the one
 * service bean cached by getServiceImp.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmPostscriptForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmPostscript;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPostscriptService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 附言Action
 */
public class LbpmPostscriptAction extends ExtendAction {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private ILbpmPostscriptService lbpmPostScriptService;
	
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if ( lbpmPostScriptService == null ) {
			lbpmPostScriptService = (ILbpmPostscriptService) getBean("lbpmPostscriptService");
		}
		return lbpmPostScriptService;
	}
	
	/**
	 * Errors while building the form are collected rather than thrown, so the user sees the
	 * failure page with a back button instead of an exception. On success the form is stored in
	 * the request under the action's form name and the edit forward is taken.
	 */
	@Override
	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-add", true, getClass());
		KmssMessages messages = new KmssMessages(); 
		try{
			ActionForm newForm = createNewForm(mapping, form, request, response);
			request.setAttribute(getFormName(newForm, request), newForm);
		}catch(Exception e){
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-add", false, getClass());
		if(messages.hasError()) {
			KmssReturnPage.getInstance(request)
				.addMessages(messages)
				.addButton(0)
				.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}else{
			return getActionForward("edit", mapping, form, request, response);
		}
	}
	
	/**
	 * The return page with its messages is saved whether or not the add failed, so both the
	 * success and failure views can show it. A failure is also logged.
	 */
	public ActionForward save(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages(); 
		try {
			getServiceImp(request).add((IExtendForm) form, new RequestContext(request));
		} catch (Exception e) {
			messages.addError(e);
			logger.error("保存附言失败：", e);
		}
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(0)
			.save(request);
		if(messages.hasError()) {
			return getActionForward("failure", mapping, form, request, response); 
		}else {
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	/**
	 * The form handed back is the incoming form, cast to LbpmPostscriptForm and filled in, so the
	 * mapping must bind that form type.
	 */
	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.createNewForm(mapping, form, request, response);
		
		IBaseService lbpmPostscriptService = getServiceImp(request);
		
    	// 审批记录ID
    	String fdAuditNoteId = request.getParameter("fdAuditNoteId");    	
    	// 文档表单bean名
    	String formBeanName = request.getParameter("formBeanName");

		LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) lbpmPostscriptService.
				findByPrimaryKey(fdAuditNoteId, LbpmAuditNote.class, true);
		// The process's fdId serves as both the main document id and the postscript's process id,
		// and its fdModelName names the model class to load.
		LbpmProcess lbpmProcess = lbpmAuditNote.getFdProcess_2();

    	// 审批文档信息
    	String fdModelId = lbpmProcess.getFdId();
    	String fdModelName = lbpmProcess.getFdModelName();
    	//获取主文档
    	IBaseModel baseModel = null;
		baseModel = lbpmPostscriptService
				.findByPrimaryKey(fdModelId, fdModelName, true);

		//文档转换成Form放入request中
		Class<?> formClass = baseModel.getFormClass();
		IExtendForm mainDocForm = null;
		// Only a model that names a form class gets its form built and exposed. formBeanName comes
		// from the request parameter, so the page chooses the attribute name it later reads back.
		if (formClass != null) {
			mainDocForm = (IExtendForm) formClass.newInstance();
			lbpmPostscriptService.convertModelToForm(mainDocForm, baseModel, new RequestContext());
			request.setAttribute("formBeanName", formBeanName);
			request.setAttribute(formBeanName, mainDocForm);
		}

    	LbpmPostscriptForm newForm = (LbpmPostscriptForm) form;
    	newForm.setFdAuditNoteId(fdAuditNoteId);
    	newForm.setFdModelId(fdModelId);
    	newForm.setFdModelName(fdModelName);
    	
    	newForm.setFdProcessId(lbpmProcess.getFdId());
    	
    	// Creation time is the server's current time as a string in DateUtil.PATTERN_DATETIME, and
    	// the creator is the logged-in user.
    	String now = DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME);
		newForm.setFdCreateTime(now);
		
		newForm.setFdCreatorId(UserUtil.getUser().getFdId());
    	
		return newForm;
	}
	
	/**
	 * Builds one JSON object per postscript with its id, formatted creation time, text, source and
	 * note id, plus the creator's id and name as fdHandlerId and fdHandlerName. The whole array is
	 * then URL-encoded as UTF-8 before printing, so the client must decode it before parsing; a
	 * space in the text, for example, goes out as +. Returning null means no forward is taken and
	 * the response body is the result.
	 */
	public ActionForward findByAuditNoteId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		
		ILbpmPostscriptService lbpmPostscriptService = (ILbpmPostscriptService)getServiceImp(request);
		String fdAuditNoteId = request.getParameter("fdAuditNoteId");
		
		List<LbpmPostscript> lbpmPostscripts = lbpmPostscriptService.findByAuditNoteId(fdAuditNoteId);
		
		JSONArray jsonArray = new JSONArray();
		int len = lbpmPostscripts.size();
		for(int i=0; i<len; i++){
			LbpmPostscript lbpmPostscript = lbpmPostscripts.get(i);
			JSONObject lbpmPostscriptJson = new JSONObject();
			lbpmPostscriptJson.element("fdId", lbpmPostscript.getFdId());
			lbpmPostscriptJson.element("fdCreateTime", DateUtil.convertDateToString(lbpmPostscript.getFdCreateTime(), DateUtil.PATTERN_DATETIME));
			lbpmPostscriptJson.element("fdPostscript", lbpmPostscript.getFdPostscript());
			lbpmPostscriptJson.element("fdPostscriptFrom", lbpmPostscript.getFdPostscriptFrom());
			lbpmPostscriptJson.element("fdAuditNoteId", lbpmPostscript.getFdAuditNote().getFdId());
			SysOrgElement fdCreator = lbpmPostscript.getFdCreator();
			lbpmPostscriptJson.element("fdHandlerId", fdCreator.getFdId());
			lbpmPostscriptJson.element("fdHandlerName", fdCreator.getFdName());
			jsonArray.add(lbpmPostscriptJson);
		}
		String rtnVal = jsonArray.toString();
		rtnVal = URLEncoder.encode(rtnVal, "UTF-8");
		response.getWriter().print(rtnVal);
 		return null;
	}
	
	/**
	 * The list is stored under an attribute named by the fdAuditNoteId value itself, so the view
	 * must look it up by that id. With a null mapping the method returns null after setting the
	 * attribute, so it can be called without any forward.
	 */
	public ActionForward list4mobile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmssMessages messages = new KmssMessages();
		ILbpmPostscriptService lbpmPostscriptService = (ILbpmPostscriptService)
				getServiceImp(request);
		List<LbpmPostscript> lbpmPostscripts = lbpmPostscriptService.
				listPostscript4Mobile(new RequestContext(request));
		String fdAuditNoteId = request.getParameter("fdAuditNoteId");
		
		request.setAttribute(fdAuditNoteId, lbpmPostscripts);
		if(messages.hasError()){
			KmssReturnPage.getInstance(request)
				.addMessages(messages)
				.addButton(0)
				.save(request);
			if(mapping==null)
				return null;
			return getActionForward("failure", mapping, form, request, response); 
		}else{
			if(mapping==null)
				return null;
			return getActionForward("list", mapping, form, request, response);
		}
	}
	
	/**
	 * Prints the service's JSON object as UTF-8 and takes no forward.
	 */
	public ActionForward getNotifyType(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception{
		ILbpmPostscriptService lbpmPostscriptService = (ILbpmPostscriptService)
				getServiceImp(request);

		JSONObject notifyTypeObj = lbpmPostscriptService.getNotifyType(new RequestContext(request));
		response.setCharacterEncoding("UTF-8");
		response.getWriter().print(notifyTypeObj);
		return null;
	}
}
