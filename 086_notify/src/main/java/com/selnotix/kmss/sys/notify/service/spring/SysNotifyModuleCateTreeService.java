/*
 * Builds the nodes of a to-do category tree for an XML data request from its oprType, isAdmin and
 * fdAppName parameters. When the app-name display setting is 1 and no app is chosen, it returns
 * one auto-fetching node for each distinct application name that the to-do service reports.
 * Otherwise it returns leaf nodes for module names, either within the chosen app or across all
 * apps when the setting is 0. Each node is a map with value, text and isAutoFetch keys.
 */
package com.selnotix.kmss.sys.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.util.SysNotifyConfigUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 待办场景分类XML数据支持
 * 
 */
public class SysNotifyModuleCateTreeService implements IXMLDataBean {

	private ISysNotifyTodoService sysNotifyTodoService;

	public void setSysNotifyTodoService(
			ISysNotifyTodoService sysNotifyTodoService) {
		this.sysNotifyTodoService = sysNotifyTodoService;
	}

	// 获取返回结果集
	@Override
    public List getDataList(RequestContext requestInfo) throws Exception {
		String oprType = requestInfo.getParameter("oprType");
		String isAdmin = requestInfo.getParameter("isAdmin");
		String fdAppName = requestInfo.getParameter("fdAppName");
		/** 是否管理员 **/
		boolean is_admin = new Boolean(isAdmin).booleanValue();
		List list = null;
		List returnList = new ArrayList();
		Locale locale = Locale.getDefault();

		// 判断是否显示应用名称
		int i = SysNotifyConfigUtil.getFdDisplayAppName();

		// First tree level. A null app name is grouped under the key "ekp.notify" and shown with
		// its localized label. Duplicate names collapse onto one map key. Each value gets the
		// "_app_" prefix so a follow-up request can be told apart from a module value.
		if (i == 1 && StringUtils.isBlank(fdAppName)) {
			list = sysNotifyTodoService.getAppNames(oprType, is_admin);
			Map<String, String> appMap = new HashMap<String, String>();
			// 应用名称为null时归入"ekp.notify"
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object appName = iter.next();
				String key = appName == null ? "ekp.notify" : (String) appName;
				if (appMap.get(key) == null) {
					// 应用名称处理
					appMap.put(key, appName == null ? ResourceUtil.getString(
							"sysNotifyTodo.todo.local.application.ekp.notify",
							"sys-notify") : key);

				}
			}
			if (appMap.size() > 0) {
				for (String key : appMap.keySet()) {
					Map<String, String> node = new HashMap<String, String>();
					node.put("value", "_app_" + key);
					node.put("text", appMap.get(key));
					node.put("isAutoFetch", "true");
					returnList.add(node);
				}
				return returnList;
			}
			return returnList;

		}
		// Every "_app_" occurrence is removed, so "_app_crm" becomes "crm". Setting 0 then clears
		// the app so that modules of all apps are listed.
		fdAppName = fdAppName != null && fdAppName.startsWith("_app_")
				? fdAppName.replace("_app_", "") : fdAppName;
		if (i == 0) {
			fdAppName = "";
		}
		// The value "no" returns an empty list without querying.
		if (!"no".equals(fdAppName)) {
			list = sysNotifyTodoService.getModelNamesOnly(oprType, is_admin,
					fdAppName);
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object modelName = iter.next();
				String modelKey = (String) modelName;
				Map<String, String> node = new HashMap<String, String>();
				// For the built-in "ekp.notify" app, or no app, module names are data dictionary
				// keys and the text is the model's message in the default locale. Names with no
				// dictionary entry or message key are removed from the list and skipped, and null
				// names produce no node. Other apps show the raw name as both value and text.
				if ("ekp.notify".equalsIgnoreCase(fdAppName)
						|| StringUtils.isBlank(fdAppName)) {
					if (modelName != null) {
						SysDictModel dict = SysDataDict.getInstance()
								.getModel(modelKey);
						if (dict == null
								|| StringUtil.isNull(dict.getMessageKey())) {
							iter.remove();
							continue;
						}
						node.put("value", modelKey);
						node.put("text",
								ResourceUtil.getString(SysDataDict.getInstance()
										.getModel(modelKey).getMessageKey(),
										locale));
						node.put("isAutoFetch", "false");
						returnList.add(node);
						continue;
					}
				} else {
					node.put("value", modelKey);
					node.put("text", modelKey);
					node.put("isAutoFetch", "false");
					returnList.add(node);
					continue;
				}
			}
			return returnList;
		} else {
			return returnList;
		}

	}
}
