/*
 * Handles questionnaire templates that sit under a category tree. createNewForm prefills a new
 * template form with the current user, the creation time, a new id and, where the user is allowed,
 * the category from parentId. selectQuestionList and checkSelectAll each load one template by
 * fdId. The first renders a page, and the second answers a yes/no request directly.
 * changeFindPageHQLInfo passes the request criteria to CriteriaUtil.buildHql, and the tree uses
 * the same category service as the form setup.
 */
package com.selnotix.kmss.km.pindagate.actions;

import com.selnotix.kmss.common.actions.TemplateNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.pindagate.forms.KmPindagateMainTempForm;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMainTemp;
import com.selnotix.kmss.km.pindagate.service.IKmPindagateMainTempService;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmPindagateMainTempAction extends TemplateNodeAction {
	/**
	 * Template service, fetched lazily by getServiceImp.
	 */
	protected IKmPindagateMainTempService kmPindagateMainTempService;

	/**
	 * Category service, shared by getSysCategoryMainServiceImp and getTreeServiceImp.
	 */
	protected ISysCategoryMainService sysCategoryMainService;

	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmPindagateMainTempService == null) {
			kmPindagateMainTempService = (IKmPindagateMainTempService) getBean(
					"kmPindagateMainTempService");
		}
		return kmPindagateMainTempService;
	}

	/**
	 * Templates are parented by their docCategory property.
	 */
	protected String getParentProperty() {
		return "docCategory";
	}

	/**
	 * Looks up the category bean on every call and stores it in the shared field.
	 */
	protected ISysCategoryMainService getSysCategoryMainServiceImp() {
		sysCategoryMainService = (ISysCategoryMainService) getBean(
				"sysCategoryMainService");
		return this.sysCategoryMainService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmPindagateMainTempForm kmPindagateMainTempForm = (KmPindagateMainTempForm) form;
		// The parent's return value is ignored; this method keeps working on the form it was given
		// and returns that form.
		super.createNewForm(mapping, form, request, response);
		String categoryId = request.getParameter("parentId");
		kmPindagateMainTempForm
				.setDocCreatorId(String.valueOf(UserUtil.getUser().getFdId()));
		kmPindagateMainTempForm.setDocCreatorName(
				String.valueOf(UserUtil.getUser().getFdName()));
		kmPindagateMainTempForm
				.setDocCreateTime(DateUtil.convertDateToString(new Date(),
						"datetime", request.getLocale()));
		if (StringUtil.isNotNull(categoryId)) {
			SysCategoryMain sysCategoryMain = (SysCategoryMain) getSysCategoryMainServiceImp()
					.findByPrimaryKey(categoryId);
			// The category is prefilled only when the user may post to the template save URL for
			// that category. Otherwise the category name goes into the noAccessCategory request
			// attribute, and the form's category fields are not set here.
			if (UserUtil.checkAuthentication(
					"/km/pindagate/km_pindagate_main_temp/kmPindagateMainTemp.do?method=save&fdCategoryId="
							+ categoryId,
					"post")) {
				kmPindagateMainTempForm.setFdCategoryId(categoryId);
				kmPindagateMainTempForm
						.setFdCategoryName(sysCategoryMain.getFdName());
			} else {
				request.setAttribute("noAccessCategory",
						sysCategoryMain.getFdName());
			}
		}
		// Subject and items are cleared and a fresh id is generated, so the new form carries no
		// subject or item list into the page.
		kmPindagateMainTempForm.setDocSubject(null);
		kmPindagateMainTempForm.setFdItems(null);
		kmPindagateMainTempForm.setFdId(IDGenerator.generateID());
		return kmPindagateMainTempForm;
	}

	/**
	 * 调查问卷项目列表
	 */
	public ActionForward selectQuestionList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		String fdId = request.getParameter("fdId");
		KmssMessages messages = new KmssMessages();
		try {
			KmPindagateMainTemp kmPindagateMainTemp = (KmPindagateMainTemp) getServiceImp(
					request).findByPrimaryKey(fdId);
			UserOperHelper.logFind(kmPindagateMainTemp);
			// The loaded model, not a form, is put under the form's attribute name for the
			// selectQuestionList page.
			request.setAttribute("kmPindagateMainTempForm",
					kmPindagateMainTemp);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		} else {

			return getActionForward("selectQuestionList", mapping, form,
					request, response);
		}
	}


	//树目录
	protected IBaseService getTreeServiceImp(HttpServletRequest request) {
		// The category tree draws from the category service, cached in the same field that
		// getSysCategoryMainServiceImp sets.
		if (sysCategoryMainService == null) {
			sysCategoryMainService = (ISysCategoryMainService) getBean(
					"sysCategoryMainService");
		}
		return sysCategoryMainService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		CriteriaValue cv = new CriteriaValue(request);
		/**
		 * 构建HQL(HQL辅助类)
		 */
		CriteriaUtil.buildHql(cv, hqlInfo, KmPindagateMainTemp.class);
	}

	public ActionForward checkSelectAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String fdId = request.getParameter("fdId");
		KmPindagateMainTemp kmPindagateMainTemp = (KmPindagateMainTemp) getServiceImp(
				request).findByPrimaryKey(fdId);
		boolean flag = false;
		// A null fdSelectAll counts as false. The result is written as the text "true" or "false",
		// and no forward is returned.
		if (kmPindagateMainTemp.getFdSelectAll() != null
				&& kmPindagateMainTemp.getFdSelectAll()) {
			flag = true;
		}
		response.getWriter().print(flag);
		return null;
	}
}
