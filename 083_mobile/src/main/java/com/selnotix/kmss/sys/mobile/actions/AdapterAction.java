/*
 * Works out which ding integration prefix the mobile client should use and writes it back as a
 * small JSON object. It checks three plugin folders under the config path, loads each present
 * plugin's config class by reflection, and reads its enabled flag.
 */
package com.selnotix.kmss.sys.mobile.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.framework.util.PluginConfigLocationsUtil;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import com.selnotix.kmss.util.ClassUtils;

/**
 * 钉钉前缀
 *
 */
public class AdapterAction extends BaseAction {

	/**
	 * Writes the JSON straight into the response and returns null so no forward is rendered. On
	 * failure the exception is added to messages and rethrown to the framework.
	 */
	@SuppressWarnings({ "unchecked" })
	public ActionForward getDingPrefix(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			// 根据插件目录是否存在及是否启用来确定前缀，后检查的优先（govding > lding > ding），默认为third/ding
			JSONObject result = new JSONObject();
			// The default stays third/ding when no folder exists or no plugin is enabled.
			String url = "third/ding";
			boolean dingExist = new File(
					PluginConfigLocationsUtil.getKmssConfigPath() + "/third/ding").exists();
			boolean ldingExist = new File(
					PluginConfigLocationsUtil.getKmssConfigPath() + "/third/lding").exists();
			boolean govdingExist = new File(
					PluginConfigLocationsUtil.getKmssConfigPath() + "/third/govding").exists();
			if (dingExist) {
				BaseAppConfig dingConfig = (BaseAppConfig) ClassUtils
						.forName("com.selnotix.kmss.third.ding.model.DingConfig")
						.newInstance();
				// The flag must be exactly the string "true"; a missing key leaves the url
				// unchanged.
				if ("true".equals(dingConfig.getDataMap().get("dingEnabled"))) {
					url = "third/ding";
				}
			}
			if (ldingExist) {
				BaseAppConfig ldingConfig = (BaseAppConfig) ClassUtils
						.forName("com.selnotix.kmss.third.lding.model.LdingConfig")
						.newInstance();
				if ("true".equals(ldingConfig.getDataMap().get("ldingEnabled"))) {
					url = "third/lding";
				}
			}
			// Checked last, so it wins. For example, if lding and govding are both present and
			// enabled, the result is third/govding.
			if (govdingExist) {
				BaseAppConfig govdingConfig = (BaseAppConfig) Class
						.forName("com.selnotix.kmss.third.govding.model.GovDingConfig")
						.newInstance();
				// The govding check reads the dingEnabled key from its own config's data map.
				if ("true".equals(
						govdingConfig.getDataMap().get("dingEnabled"))) {
					url = "third/govding";
				}
			}
			result.put("url", url);
			// Set before getWriter, because the writer's encoding is fixed once it has been
			// obtained.
			response.setCharacterEncoding("UTF-8");
			response.getWriter().write(result.toString());

		} catch (Exception e) {
			messages.addError(e);
			throw e;
		}
		return null;
	}
}
