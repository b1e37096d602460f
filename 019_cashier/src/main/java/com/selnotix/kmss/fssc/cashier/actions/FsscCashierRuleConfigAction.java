/*
 * Handles cashier rule configuration records: list pages, new forms and two AJAX maintenance
 * calls, all delegating to the rule config service, which is looked up once by bean name. The AJAX
 * calls answer with fdIsBoolean set to the string "true" or "false" and return null, so no view is
 * rendered.
 */
package com.selnotix.kmss.fssc.cashier.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.fssc.cashier.forms.FsscCashierRuleConfigForm;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierRuleConfig;
import com.selnotix.kmss.fssc.cashier.service.IFsscCashierRuleConfigService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class FsscCashierRuleConfigAction extends ExtendAction {
	private IFsscCashierRuleConfigService fsscCashierRuleConfigService;

	@Override
	public IFsscCashierRuleConfigService getServiceImp(HttpServletRequest request) {
		if (fsscCashierRuleConfigService == null) {
			fsscCashierRuleConfigService = (IFsscCashierRuleConfigService) getBean("fsscCashierRuleConfigService");
		}
		return fsscCashierRuleConfigService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		// List queries take their filters from the request through HQLHelper, mapped onto
		// FsscCashierRuleConfig. The request's sort order is then applied over any default.
		HQLHelper.by(request).buildHQLInfo(hqlInfo, FsscCashierRuleConfig.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}

	@Override
	public ActionForm createNewForm(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		FsscCashierRuleConfigForm fsscCashierRuleConfigForm = (FsscCashierRuleConfigForm) super.createNewForm(mapping,
				form, request, response);
		// The service fills its initial settings into the incoming form, using a RequestContext
		// built from this request. The form created by the superclass is what gets returned.
		getServiceImp(request).initFormSetting((IExtendForm) form, new RequestContext(request));
		return fsscCashierRuleConfigForm;
	}

	public ActionForward updateInit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		try {
			// Any exception from the service is printed and reported as fdIsBoolean false; the
			// JSON is written either way.
			getServiceImp(request).updateInit();
			json.put("fdIsBoolean", "true");
		} catch (Exception e) {
			e.printStackTrace();
			json.put("fdIsBoolean", "false");
		}

		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
	public ActionForward copyDoc(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		try {
			// The raw request and response are passed through to the service. Only success or
			// failure is reported, using the same fdIsBoolean convention as updateInit.
			getServiceImp(request).updateCopyDoc(request,response);
			json.put("fdIsBoolean", "true");
		} catch (Exception e) {
			e.printStackTrace();
			json.put("fdIsBoolean", "false");
		}
		
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(json.toString());
		return null;
	}
}
