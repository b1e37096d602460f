/*
 * Manages data validation schemes of a modeling model through the base CRUD action. New forms
 * require fdModelId and receive the model's form field info. Loading an existing form fetches
 * field info for its model and scheme id. List queries are restricted to the schemes of the
 * requested model. getRelation answers an AJAX call with the relation's target model widgets and
 * form id.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppDataValidateForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppDataValidateService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingRelationService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingAppModelUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingDictDataUtil;
import com.selnotix.kmss.sys.modeling.base.util.ModelingRelationUtil;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ModelingAppDataValidateAction extends ExtendAction {
	/**
	 * Set lazily by getServiceImp.
	 */
	protected IModelingAppDataValidateService modelingAppDataValidateService;

	@Override
	protected IModelingAppDataValidateService getServiceImp(
			HttpServletRequest request) {
		if (modelingAppDataValidateService == null) {
			modelingAppDataValidateService = (IModelingAppDataValidateService) getBean(
					"modelingAppDataValidateService");
		}
		return modelingAppDataValidateService;
	}

	@Override
	protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String fdModelId = request.getParameter("fdModelId");
		// Stored as a request attribute before the blank check, so the attribute is present even
		// when the check below throws.
		request.setAttribute("fdModelId", fdModelId);
		if (StringUtil.isNull(fdModelId)) {
			throw new KmssRuntimeException(new KmssMessage(
					"sys-modelinng-base:modeling.dataValidate.fdModelIdNotNull"));
		}
		ModelingAppDataValidateForm dataCellForm = (ModelingAppDataValidateForm) super
				.createNewForm(mapping, form, request, response);
		// Field infos are requested with a null scheme id because a new scheme has no id yet.
		JSONObject fields = getServiceImp(request)
				.getFormFieldInfos(fdModelId, null);
		request.setAttribute("fieldInfos", fields);
		return dataCellForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The base class fills the form first; fdModelId and fdId are read from it only after
		// that, so the order matters.
		super.loadActionForm(mapping, form, request, response);
		ModelingAppDataValidateForm dataCellForm = (ModelingAppDataValidateForm) form;
		String fdModelId = dataCellForm.getFdModelId();
		JSONObject fields = getServiceImp(
				request).getFormFieldInfos(fdModelId, dataCellForm.getFdId());
		request.setAttribute("fieldInfos", fields);
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// 增加查询当前模块对应的数据校验方案
		String fdModelId = request.getParameter("fdModelId");
		// Appends the model condition to any existing where block with "and", then binds
		// fdModelId, then lets HQLHelper add request-driven conditions for the validation model.
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", "fdModel.fdId=:fdModel"));
		hqlInfo.setParameter("fdModel", fdModelId);
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				ModelingAppDataValidate.class);
	}

	/**
	 * Given modelId and widgetId, finds the relation defined for that widget. It returns the
	 * passive model's id, its dictionary widgets and, when a form template exists, the template
	 * id.
	 */
	public ActionForward getRelation(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		try {
			String modelId = request.getParameter("modelId");
			String widgetId = request.getParameter("widgetId");

			if (StringUtil.isNull(modelId) || StringUtil.isNull(widgetId)) {
				// Returns before writing anything, so the client receives an empty body; the same
				// happens when no relation is found.
				return null;
			}
			ISysModelingRelationService sysModelingRelationService = (ISysModelingRelationService) SpringBeanUtil
					.getBean("sysModelingRelationService");
			SysModelingRelation relation = sysModelingRelationService
					.getRelation(modelId, widgetId);
			if (relation == null) {
				return null;
			}
			String relationModelId = relation.getModelPassive().getFdId();
			ModelingAppModelUtil appModelUtil = new ModelingAppModelUtil();
			SysFormTemplate xform = appModelUtil
					.getFormByModelId(relationModelId);
			ModelingDictDataUtil dictDataUtil = new ModelingDictDataUtil();
			JSONObject mainWidgets = dictDataUtil.getDictData(relationModelId);
			json.put("relationModelId", relationModelId);
			json.put("mainWidgets", mainWidgets);
			if (xform != null) {
				json.put("xformId", xform.getFdId());
			}
		} catch (Exception e) {
			// Any failure replaces the partly built JSON with a code-500 ajax return carrying the
			// exception message.
			json = ModelingRelationUtil.getAjaxReturn(500, e.getMessage());
			logger.error(e.getMessage(), e);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
}
