/*
 * Serves the edit page and the save of any settings class derived from BaseAppConfig, picked per
 * request by the modelName parameter. edit fills the SysAppConfigForm map from the config's stored
 * data map and forwards to the config's own JSP; update merges the submitted map into that data
 * map and saves it. Both turn a missing config or any exception into KmssMessages and then choose
 * the "failure" forward.
 */
package com.selnotix.kmss.sys.appconfig.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.appconfig.forms.SysAppConfigForm;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应用配置的通用编辑与保存：请求参数modelName给出BaseAppConfig子类的类名，
 * edit把已保存的配置放进表单并转到该配置的页面，update把表单中的值写回配置。
 */
public class SysAppConfigAction extends BaseAction {

	/**
	 * 按请求参数modelName取配置对象，类名无效时返回null
	 */
	protected BaseAppConfig getAppConfig(HttpServletRequest request) {
		return BaseAppConfig.getAppConfigByClassName(request.getParameter("modelName"));
	}

	public ActionForward edit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// Declared outside the try because the final forward reads it; when that forward is
		// reached no error was recorded, so config is not null there.
		BaseAppConfig config = null;
		try {
			config = getAppConfig(request);
			if (config == null) {
				messages.addError(new KmssMessage("errors.unknown"));
			} else {
				if (UserOperHelper.allowLogOper("sysAppConfigEdit", config.getClass().getName())) {
					UserOperHelper.setModelNameAndModelDesc(config.getClass().getName(), config.getModelDesc());
				}
				SysAppConfigForm configForm = (SysAppConfigForm) form;
				// Cleared first so the form holds only the keys stored for this config, not keys
				// left in the map by an earlier use.
				configForm.getMap().clear();
				configForm.getMap().putAll(config.getDataMap());
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return new ActionForward(config.getJSPUrl());
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			BaseAppConfig config = getAppConfig(request);
			if (config == null) {
				messages.addError(new KmssMessage("errors.unknown"));
			} else {
				// 表单未提交的键保留原值
				config.getDataMap().putAll(((SysAppConfigForm) form).getMap());
				config.save();
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		// Unlike edit, the return page is filled on success too, so both forwards get the saved
		// messages and button.
		KmssReturnPage.getInstance(request).addMessages(messages)
				.addButton(0).save(request);
		if (messages.hasError()) {
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}
}
