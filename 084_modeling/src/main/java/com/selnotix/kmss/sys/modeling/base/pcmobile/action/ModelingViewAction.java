/*
 * Handles combined PC-and-mobile view records for the base action. The view service is resolved
 * lazily, and paged queries are narrowed by request criteria against the view entity.
 * updateChildModel converts the form's PC and mobile JSON configs into two view forms bound to the
 * main model id. The URL methods build links from each child view id. When a record is loaded by
 * fdId, the PC view's default flag is exposed to the request and the read is logged.
 */
package com.selnotix.kmss.sys.modeling.base.pcmobile.action;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.forms.ModelingPcAndMobileViewForm;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobile;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.service.IModelingPcAndMobileViewService;
import com.selnotix.kmss.sys.modeling.base.pcmobile.util.ModelingPcAndMobileUtil;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ModelingViewAction extends ModelingPcAndMobileBaseAction {

	/**
	 * Service cache, filled by bean name on the first getServiceImp call; loadActionForm also goes
	 * through that call.
	 */
	private IModelingPcAndMobileViewService modelingPcAndMobileViewService;

	@Override
	protected IModelingPcAndMobileService getServiceImp(HttpServletRequest request) {
		if (modelingPcAndMobileViewService == null) {
			modelingPcAndMobileViewService =
					(IModelingPcAndMobileViewService) getBean("modelingPcAndMobileViewService");
		}
		return modelingPcAndMobileViewService;
	}

	@Override
	protected String getModuleName() {
		return OperLogUtil.getModuleSimpleName(new ModelingPcAndMobileView());
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		// The base filter is applied first, and request criteria are then added for the view
		// entity class.
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
				ModelingPcAndMobileView.class);
	}

	@Override
	public ModelingPcAndMobileForm updateChildModel(ActionForm form) throws Exception {
		ModelingPcAndMobileViewForm pcAndMobileForm = (ModelingPcAndMobileViewForm) form;
		JSONObject pcJson = JSONObject.fromObject(pcAndMobileForm.getPcViewCfg());
		// Unlike the list-view action, no key whitelist is applied here. The util converts the
		// whole PC JSON, and the same form type also serves the mobile side.
		ModelingAppViewForm pcViewForm = ModelingPcAndMobileUtil.toModelingAppViewForm(pcJson);
		// Any model id in the JSON is overwritten by the form's main model id, and the view is
		// marked as part of a pair.
		pcViewForm.setFdModelId(pcAndMobileForm.getModelMainId());
		pcViewForm.setFdPcAndMobile(true);
		pcAndMobileForm.setPcViewForm(pcViewForm);
		JSONObject mobileJson = JSONObject.fromObject(pcAndMobileForm.getMobileViewCfg());
		ModelingAppViewForm mobileViewForm = ModelingPcAndMobileUtil.toModelingAppViewForm(mobileJson);
		mobileViewForm.setFdModelId(pcAndMobileForm.getModelMainId());
		mobileViewForm.setFdPcAndMobile(true);
		pcAndMobileForm.setMobileViewForm(mobileViewForm);
		return pcAndMobileForm;
	}

	@Override
	public String getMobileActionUrl(ModelingPcAndMobile pcAndMobile) {
		ModelingPcAndMobileView mobileView = (ModelingPcAndMobileView) pcAndMobile;
		// Expects a view pair with its mobile child set; the id is appended directly to the
		// prefix.
		String id = mobileView.getMobileView().getFdId();
		return ModelingPcAndMobileUtil.VIEW_MOBILE_URL + id;
	}

	@Override
	public String getPCActionUrl(ModelingPcAndMobile pcAndMobile) {
		ModelingPcAndMobileView mobileView = (ModelingPcAndMobileView) pcAndMobile;
		String id = mobileView.getPcView().getFdId();
		return ModelingPcAndMobileUtil.VIEW_PC_URL + id;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Base loading runs first; the extra lookup below happens only when the request carries a
		// non-empty fdId.
		super.loadActionForm(mapping, form, request, response);
		String id = request.getParameter("fdId");
		if(StringUtil.isNotNull(id)) {
			IBaseModel model = getServiceImp(request).findByPrimaryKey(id,null,true);
			if(model != null) {
				ModelingPcAndMobileView modelingPcAndView = (ModelingPcAndMobileView) model;
				// fdIsDefault is true only when the PC child view exists and its flag is Boolean
				// true. A missing view or a null flag both give false.
				request.setAttribute("fdIsDefault", modelingPcAndView.getPcView() != null
						&& modelingPcAndView.getPcView().getFdIsDefault() != null ? modelingPcAndView.getPcView().getFdIsDefault().booleanValue() : false);
				// The read is logged only when a record was actually found.
				UserOperHelper.logFind(model);
			}
		}
	}
}
