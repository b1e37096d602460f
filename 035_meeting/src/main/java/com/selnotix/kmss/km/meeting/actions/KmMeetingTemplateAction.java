/*
 * Web action for meeting templates, which sit under system categories shown as a tree. The
 * template service handles the records and the category service serves the tree. createNewForm
 * presets the category only when the user may save a template there. changeFindPageHQLInfo can
 * swap the base query for a single category match, while treeview and reload only forward to their
 * views.
 */
package com.selnotix.kmss.km.meeting.actions;

import com.selnotix.kmss.common.actions.TreeNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.meeting.forms.KmMeetingTemplateForm;
import com.selnotix.kmss.km.meeting.service.IKmMeetingTemplateService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmMeetingTemplateAction extends TreeNodeAction {

	protected IKmMeetingTemplateService kmMeetingTemplateService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmMeetingTemplateService == null) {
			kmMeetingTemplateService = (IKmMeetingTemplateService) getBean(
					"kmMeetingTemplateService");
		}
		return kmMeetingTemplateService;
	}

	protected String getParentProperty() {
		return "docCategory";
	}
	private ISysCategoryMainService categoryMainService;
	/**
	 * The tree service is the system category service, looked up on first use and cached like the
	 * template service.
	 */
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		if (categoryMainService == null) {
			categoryMainService = (ISysCategoryMainService) getBean(
					"sysCategoryMainService");
		}
		return categoryMainService;
	}

	public ActionForward treeview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		return getActionForward("treeview", mapping, form, request, response);
	}

	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		KmMeetingTemplateForm kmMeetingTemplateForm = (KmMeetingTemplateForm) form;
		kmMeetingTemplateForm.reset(mapping, request);
		// parentId is the category chosen in the tree. Without it the form stays blank after
		// reset.
		String docCategoryId = request.getParameter("parentId");
		if (StringUtil.isNotNull(docCategoryId)) {
			SysCategoryMain sysCategoryMain = (SysCategoryMain) getTreeServiceImp(
					request).findByPrimaryKey(docCategoryId);
			// The category is placed on the form only if the user may post to the template save
			// URL for it. Otherwise its name goes to the noAccessCategory attribute and the form
			// stays without a category.
			if (UserUtil.checkAuthentication(
					"/km/meeting/km_meeting_template/kmMeetingTemplate.do?method=save&docCategoryId=" + docCategoryId,
					"post")) {
				kmMeetingTemplateForm.setDocCategoryId(docCategoryId);
				kmMeetingTemplateForm
						.setDocCategoryName(sysCategoryMain.getFdName());
			}else{
				request.setAttribute("noAccessCategory", sysCategoryMain.getFdName());
			}
		}
		return kmMeetingTemplateForm;
	}

	// 查询条件过滤
	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		String fdModelId = request.getParameter("fdModelId");
		String rtnStr = hqlInfo.getWhereBlock();
		// fdModelId replaces the whole where block and clears every parameter, leaving only the
		// category match.
		if (StringUtil.isNotNull(fdModelId)) {
			rtnStr = "kmMeetingTemplate.docCategory.fdId=:fdModelId";
			hqlInfo.setWhereBlock(rtnStr);
			hqlInfo.getParameterList().clear();
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		String categoryId = request.getParameter("categoryId");
		// With type=category this block runs after the fdModelId one and replaces it when both are
		// given.
		if(StringUtil.isNotNull(categoryId) && "category".equals(request.getParameter("type"))){
			rtnStr = "kmMeetingTemplate.docCategory.fdId = :categoryId" ;
			hqlInfo.setWhereBlock(rtnStr);
			hqlInfo.getParameterList().clear();
			hqlInfo.setParameter("categoryId",categoryId);
		}
	}

	/**
	 * reload shows the edit view without loading a record in this method.
	 */
	public ActionForward reload(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		return getActionForward("edit", mapping, form, request, response);
	}



}
