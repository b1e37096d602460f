/*
 * Serves resource-selection pages. showResource copies the booking window from request parameters
 * into the KmResourceSelectForm and forwards to a view chosen by resourceType. listResource uses
 * the same form to fetch candidate resources through the main service and exposes them as request
 * attributes for the list view. The two services are fetched by bean name on first use and cached
 * in fields on the action instance. An exception inside either method's try block is turned into a
 * KmssReturnPage message and the failure forward.
 */
package com.selnotix.kmss.km.resource.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.resource.forms.KmResourceSelectForm;
import com.selnotix.kmss.km.resource.model.KmResourceConfig;
import com.selnotix.kmss.km.resource.service.IKmResourceInfoService;
import com.selnotix.kmss.km.resource.service.IKmResourceMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmResourceSelResourceAction extends ExtendAction {
	
	/**
	 * Cached service references, null until the matching getter below fills them on first use.
	 */
	protected IKmResourceMainService kmResourceMainService;
	protected IKmResourceInfoService kmResourceInfoService;
	/**
	 * Looks up the kmResourceMainService bean only on the first call and keeps it in the field, so
	 * later calls reuse that instance; callers cast the result back to IKmResourceMainService.
	 */
	protected IBaseService getResourceMainServiceImp() {
		if (kmResourceMainService == null) {
			kmResourceMainService = (IKmResourceMainService) getBean("kmResourceMainService");
		}
		return kmResourceMainService;
	}
    
	/**
	 * Same lazy lookup for kmResourceInfoService, which in this class is used only by the
	 * holdPlace branch of showResource.
	 */
	protected IBaseService getResourceInfoServiceImp() {
		if (kmResourceInfoService == null) {
			kmResourceInfoService = (IKmResourceInfoService) getBean("kmResourceInfoService");
		}
		return kmResourceInfoService;
	}
	
	/**
	 * Returns null; the methods of this action reach their services through the two typed getters
	 * above instead.
	 */
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
	
	//显示
	public ActionForward showResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Parameter names depend on the caller. holdPlace and meetingResource read fdHoldDate and
		// fdHoldTime, while the other types read startDate, startTime, endDate and endTime. An
		// unknown or missing resourceType ends with a null forward, and any exception shows the
		// failure page.
		String fdStartDate = "";
		String fdStartTime = "";
		String fdFinishDate = "";
		String fdFinishTime = "";
		// These defaults are overwritten by getParameter in the branch taken, and getParameter
		// yields null, not an empty string, for a parameter the request omits.
		String fdIsResourceContinue = "";
		String fdResourceIds = "";
		String resourceType = request.getParameter("resourceType");
		try {
			if ("holdPlace".equals(resourceType)) {//选择地点
				fdStartDate = request.getParameter("fdHoldDate");
				fdStartTime = request.getParameter("fdHoldTime");
				fdFinishDate = request.getParameter("fdFinishDate");
				fdFinishTime = request.getParameter("fdFinishTime");
				// The cast sits inside the try, so a form of another type ends on the failure
				// page.
				KmResourceSelectForm kmResourceSelectForm = (KmResourceSelectForm) form;
				kmResourceSelectForm.setFdStartDate(fdStartDate);
				kmResourceSelectForm.setFdStartTime(fdStartTime);
				kmResourceSelectForm.setFdFinishDate(fdFinishDate);
				kmResourceSelectForm.setFdFinishTime(fdFinishTime);
				((IKmResourceInfoService) getResourceInfoServiceImp()).appendSelInfoContainForm(kmResourceSelectForm);
				return getActionForward("showHoldPlace", mapping, kmResourceSelectForm, request, response);
			}
			if ("meetingResource".equals(resourceType)) {//选择会议资源（包括地点和设备）
				fdStartDate = request.getParameter("fdHoldDate");
				fdStartTime = request.getParameter("fdHoldTime");
				fdFinishDate = request.getParameter("fdFinishDate");
				fdFinishTime = request.getParameter("fdFinishTime");
				KmResourceSelectForm kmResourceSelectForm = (KmResourceSelectForm) form;
				kmResourceSelectForm.setFdStartDate(fdStartDate);
				kmResourceSelectForm.setFdStartTime(fdStartTime);
				kmResourceSelectForm.setFdFinishDate(fdFinishDate);
				kmResourceSelectForm.setFdFinishTime(fdFinishTime);
				// Same parameters as holdPlace, but forwards without the appendSelInfoContainForm
				// step.
				return getActionForward("showMeetingResource", mapping, kmResourceSelectForm, request, response);
			}
			if ("all".equals(resourceType)) {// 从全部分类中选择
				fdStartDate = request.getParameter("startDate");
				fdStartTime = request.getParameter("startTime");
				fdFinishDate = request.getParameter("endDate");
				fdFinishTime = request.getParameter("endTime");
				KmResourceSelectForm kmResourceSelectForm = (KmResourceSelectForm) form;
				kmResourceSelectForm.setFdStartDate(fdStartDate);
				kmResourceSelectForm.setFdStartTime(fdStartTime);
				kmResourceSelectForm.setFdFinishDate(fdFinishDate);
				kmResourceSelectForm.setFdFinishTime(fdFinishTime);
				return getActionForward("showAllResource", mapping, kmResourceSelectForm, request, response);
			}
			if ("singleResource".equals(resourceType)) {
				// ResourceIds is passed on as a request attribute, not stored in the form.
				fdResourceIds = request.getParameter("ResourceIds");
				fdStartDate = request.getParameter("startDate");
				fdStartTime = request.getParameter("startTime");
				fdFinishDate = request.getParameter("endDate");
				fdFinishTime = request.getParameter("endTime");
				fdIsResourceContinue = request.getParameter("isResourceContinue");
				KmResourceSelectForm kmResourceSelectForm = (KmResourceSelectForm) form;
				kmResourceSelectForm.setFdStartDate(fdStartDate);
				kmResourceSelectForm.setFdStartTime(fdStartTime);
				kmResourceSelectForm.setFdFinishDate(fdFinishDate);
				kmResourceSelectForm.setFdFinishTime(fdFinishTime);
				// The continue flag is copied even when absent, so the form receives null in that
				// case.
				kmResourceSelectForm.setFdResourceContinue(fdIsResourceContinue);
				request.setAttribute("ResourceIds", fdResourceIds);
				// Uses mapping.findForward directly rather than getActionForward, unlike the other
				// branches.
				return mapping.findForward("showSingleResource");
			}
			if ("singleNoMeetingResource".equals(resourceType)) {
				fdStartDate = request.getParameter("startDate");
				fdStartTime = request.getParameter("startTime");
				fdFinishDate = request.getParameter("endDate");
				fdFinishTime = request.getParameter("endTime");
				fdIsResourceContinue = request.getParameter("isResourceContinue");
				KmResourceSelectForm kmResourceSelectForm = (KmResourceSelectForm) form;
				kmResourceSelectForm.setFdStartDate(fdStartDate);
				kmResourceSelectForm.setFdStartTime(fdStartTime);
				kmResourceSelectForm.setFdFinishDate(fdFinishDate);
				kmResourceSelectForm.setFdFinishTime(fdFinishTime);
				// Unlike singleResource, an isResourceContinue that StringUtil.isNotNull rejects
				// leaves the form's current value untouched.
				if (StringUtil.isNotNull(fdIsResourceContinue)) {
					kmResourceSelectForm.setFdResourceContinue(fdIsResourceContinue);
				}
				return getActionForward("showSingleNoMeetingResource", mapping, kmResourceSelectForm, request, response);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			KmssMessages messages = new KmssMessages();
			messages.addError(e);
			// The messages are saved on the request before forwarding, so the failure view can
			// read them from there; the stack trace is also printed.
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return null;
	}
	
	//查找会议资源分类下的资源列表
	public ActionForward listResource(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Read before the try and echoed back to the list view unchanged as the ResourceIds
		// attribute.
		String fdResourceIds = request.getParameter("ResourceIds");
		KmResourceSelectForm kmResourceSelectForm = (KmResourceSelectForm) form;
		KmssMessages messages = new KmssMessages();
		// A fresh KmResourceConfig is built on each call; when its getUnShow returns "true" the
		// view gets showxxResource set to "false", otherwise that attribute is not set at all.
		KmResourceConfig kmResourceConfig = new KmResourceConfig();
        if ("true".equals(kmResourceConfig.getUnShow()))
		    request.setAttribute("showxxResource", "false");
		try {
			// allResource equal to "true" clears the form's fdIsMeetingResource before the form is
			// handed to either service query.
			if ("true".equals(request.getParameter("allResource")))
                kmResourceSelectForm.setFdIsMeetingResource(null);
			List resourceList = new ArrayList();
			// Only the exact string "false" takes the all-resources branch; null or any other
			// value, for example "true", falls to findSelectFreeList.
			if ("false".equals(kmResourceSelectForm.getFdIsConflict())) {
				// 显示所有资源，包含已预订和自由资源
				Map allAndFreeMap = new HashMap();
				// The returned map carries the list under "rtnList" and a second map under
				// "freeMap"; the HashMap created on the line above is replaced by it.
				allAndFreeMap = ((IKmResourceMainService) getResourceMainServiceImp()).findSelectAllList(kmResourceSelectForm, request.getLocale());
				resourceList = (List) allAndFreeMap.get("rtnList");
				Map freeMap = (Map) allAndFreeMap.get("freeMap");
				// freeMap is set only in this branch, so the view receives it only when
				// fdIsConflict is "false".
				request.setAttribute("freeMap", freeMap);
			}else{
				//显示可预订资源，不显示已预订会议资源
				resourceList = ((IKmResourceMainService) getResourceMainServiceImp()).findSelectFreeList(kmResourceSelectForm, request.getLocale());
			}
			request.setAttribute("ResourceIds", fdResourceIds);
			request.setAttribute("resourceList", resourceList);
			// The normal path returns from inside the try, so the code after the catch runs only
			// after an exception.
			return getActionForward("manyList", mapping, form, request, response);
		}catch (Exception e) {
			// The error is only recorded here; the forward is chosen after the catch by
			// messages.hasError().
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(1).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}
}
