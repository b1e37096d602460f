/*
 * Web actions for the hotspot client. server returns as JSON the address of the analysis server
 * and its access token. record appends the posted data to the "hotspot" behaviour log. Both return
 * nothing for anonymous users and return no forward. When operation logging allows it, each also
 * writes an operation-log entry under the behaviour module's name.
 */
package com.selnotix.kmss.dbcenter.behavior.hotspot;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.dbcenter.behavior.logger.FileLogger;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.appconfig.service.ISysAppConfigService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.io.IOUtils;

public class DbHotspotAction extends BaseAction {

	/**
	 * Address read from server.ini on the first call and kept for later calls on this action
	 * instance; while the file is absent it stays null and the file is checked again on each call.
	 */
	private String server = null;

	private ISysAppConfigService sysAppConfigService;

	/**
	 * Looks the service bean up by name on first use and caches it.
	 */
	public ISysAppConfigService getSysAppConfigService() {
		if (sysAppConfigService == null) {
			sysAppConfigService = (ISysAppConfigService) getBean("sysAppConfigService");
		}
		return sysAppConfigService;
	}

	public ActionForward server(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
			throws Exception {
		if (UserUtil.getKMSSUser().isAnonymous()) {
			return null;
		}

		if (server == null) {
			File file = new File(PluginConfigLocationsUtil.getKmssConfigPath() + "/dbcenter/behavior/server.ini");
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				try {
					// Trimmed so trailing newlines in the file do not become part of the address.
					server = IOUtils.toString(in, "UTF-8").trim();
				} finally {
					in.close();
				}
			}
		}

		Map<String, String> map = getSysAppConfigService()
				.findByKey("com.selnotix.kmss.sys.profile.behavior.model.BehaviorSettingConfig");

		String token = map.get("behaviorPWD");
		// A missing password setting is sent as an empty token rather than omitted.
		if (StringUtil.isNull(token)) {
			token = "";
		}
		// Address precedence is server.ini first, then the behaviorDNS setting, then a fixed
		// built-in default.
		String addr = server;
		if (StringUtil.isNull(addr)) {
			addr = map.get("behaviorDNS");
		}
		if (StringUtil.isNull(addr)) {
			addr = "http://analytics.example:8081";
		}

		JSONObject json = new JSONObject();
		json.put("server", addr);
		json.put("token", token);
		// The JSON is written straight to the response, which is why null is returned instead of a
		// forward.
		response.setContentType("text/json;charset=UTF-8");
		response.getWriter().write(json.toString());
		if (UserOperHelper.allowLogOper("server", null)) {
			UserOperHelper.setModelNameAndModelDesc(null,
					ResourceUtil.getString("dbcenter-behavior:module.dbcenter.behavior"));
			// the token is kept out of the operation log
			JSONObject logJson = new JSONObject();
			logJson.put("server", addr);
			UserOperHelper.logMessage(logJson.toString());
		}
		return null;
	}

	public ActionForward record(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (UserUtil.getKMSSUser().isAnonymous()) {
			return null;
		}
		// FileLogger drops null or empty data, so a request without the parameter writes no line.
		FileLogger.getInstance().info("hotspot", request.getParameter("data"));
		if (UserOperHelper.allowLogOper("record", null)) {
			UserOperHelper.setModelNameAndModelDesc(null,
					ResourceUtil.getString("dbcenter-behavior:module.dbcenter.behavior"));
			UserOperHelper.logMessage(request.getParameter("data"));
		}
		return null;
	}
}
