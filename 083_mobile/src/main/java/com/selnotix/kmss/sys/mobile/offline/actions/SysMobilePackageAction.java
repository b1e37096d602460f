/*
 * Web action for offline mobile packages. list reads the registered package extensions, turns each
 * one's appId, appName, description, folder and homepage into a JSON object, and forwards them to
 * the list page as queryPage. packageModule checks access, wraps the servlet request and response,
 * hands the requested module ids to the package service, and then returns a status JSON. Errors in
 * either method are collected into KmssMessages and turned into a failure page.
 */
package com.selnotix.kmss.sys.mobile.offline.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.mobile.offline.SysMobilePackagePlugin;
import com.selnotix.kmss.sys.mobile.offline.service.ISysMobilePackageService;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperRequest;
import com.selnotix.kmss.sys.mobile.offline.wrapper.WrapperResponse;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SysMobilePackageAction extends ExtendAction {
	private ISysMobilePackageService sysMobilePackageService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The generic base-service lookup is not used here. The methods below call the no-argument
		// getServiceImp, which fetches the sysMobilePackageService bean once and caches it in the
		// field.
		return null;
	}

	protected ISysMobilePackageService getServiceImp() {
		if (sysMobilePackageService == null) {
			sysMobilePackageService = (ISysMobilePackageService) getBean("sysMobilePackageService");
		}
		return sysMobilePackageService;
	}

	public ActionForward list(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// 获取插件配置
			IExtension[] extensions = SysMobilePackagePlugin.getExtensions();
			List<JSONObject> list = new ArrayList<>();
			for (IExtension extension : extensions) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.accumulate("appId", Plugin.getParamValueString(extension, "appId"));
				jsonObject.accumulate("appName", Plugin.getParamValueString(extension, "appName"));
				jsonObject.accumulate("description", Plugin.getParamValueString(extension, "description"));
				jsonObject.accumulate("folder", Plugin.getParamValueString(extension, "folder"));
				jsonObject.accumulate("homepage", Plugin.getParamValueString(extension, "homepage"));
				list.add(jsonObject);
			}
			// The collected entries are serialised and written to the operation log only when
			// logging of Action_FindAll is allowed; the page attribute is set either way.
			if (UserOperHelper.allowLogOper("Action_FindAll", null)) {
				JSONArray resultArr = JSONArray.fromObject(list);
				UserOperHelper.logMessage(resultArr.toString());
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString("module.sys.mobile", "sys-mobile"));
			}
			request.setAttribute("queryPage", list);
		} catch (Exception e) {
			messages.addError(e);
		}

		TimeCounter.logCurrentTime("Action-list", false, getClass());
		// Any exception above lands here: the message page is saved on the request with one
		// button, and the failure forward is used instead of list.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("list", mapping, form, request, response);
	}

	/**
	 * 打包模块
	 * 
	 * @return {"status":"0","msg":"ok"}
	 */
	public ActionForward packageModule(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		KmssMessages messages = new KmssMessages();
		try {
			// A failed check returns the e403 forward straight away, before the service runs and
			// without going through the error message path below.
			if (!validateAuthentication()) {
				return mapping.findForward("e403");
			}
			// 模块id
			String appIds = request.getParameter("appIds");
			WrapperRequest wrapperRequest = new WrapperRequest(request);
			WrapperResponse wrapperResponse = new WrapperResponse(response);
			getServiceImp().packageModule(appIds, wrapperRequest, wrapperResponse);
			JSONObject returnMap = new JSONObject();
			returnMap.accumulate("status", "0");
			returnMap.accumulate("msg", "ok");
			if (UserOperHelper.allowLogOper("packageModule", null)) {
				UserOperHelper.setModelNameAndModelDesc(null,
						ResourceUtil.getString("module.sys.mobile", "sys-mobile"));
				UserOperHelper.logMessage(returnMap.toString());
				UserOperHelper.setOperSuccess(true);
			}
			// The status JSON is stored under lui-source, the same name as the forward returned on
			// success.
			request.setAttribute("lui-source", returnMap);
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("lui-source");
	}

	/**
	 * 开发者模式开启时返回true，否则校验是否拥有ROLE_SYSMOBILE_ADMIN角色
	 */
	private boolean validateAuthentication() {
		// Boolean.valueOf gives true only for the text true in any letter case. So
		// third.phone.dev.enabled set to TRUE skips the role check, while yes or 1 does not. An
		// empty or missing value also falls through to the ROLE_SYSMOBILE_ADMIN check.
		boolean dev = false;
		String devEnable = ResourceUtil.getKmssConfigString("third.phone.dev.enabled");
		if (StringUtil.isNotNull(devEnable)) {
			dev = Boolean.valueOf(devEnable);
		}
		if (dev) {
			return true;
		}
		return UserUtil.checkRole("ROLE_SYSMOBILE_ADMIN");
	}
}
