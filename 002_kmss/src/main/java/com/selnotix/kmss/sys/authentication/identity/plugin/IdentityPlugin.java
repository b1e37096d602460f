/*
 * Reads the extensions registered under the identity validation extension point and turns each
 * into an IdentityValidatePluginData. One list keeps only providers that report themselves
 * enabled, while another keeps every registration; each is built once, sorted, and cached in a
 * static volatile field. getExtensionListBySwitch narrows the enabled list to the types selected
 * in the password security configuration, and getPluginData finds an enabled entry by key.
 */
package com.selnotix.kmss.sys.authentication.identity.plugin;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;
import com.selnotix.kmss.sys.authentication.identity.provider.ISysInentityProvider;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IdentityPlugin {
	/**
	 * Extension point id passed to Plugin.getExtensions when both lists are built.
	 */
	private static final String ID = "com.selnotix.kmss.sys.authentication.identity";

	/**
	 * Cache of enabled providers; it stays null until the first getExtensionList call and is never
	 * rebuilt afterwards.
	 */
	private static volatile List<IdentityValidatePluginData> extensionList = null;

	/**
	 * Cache of all registrations, enabled or not, guarded by its own lock object.
	 */
	private static volatile List<IdentityValidatePluginData> extensionListAll = null;

	/**
	 * 获得验证方式列表
	 * @return
	 */
	@SuppressWarnings("unchecked")
    public static List<IdentityValidatePluginData> getExtensionListBySwitch() {
		// Stays empty when the config class cannot be loaded, the setting is empty, or no plugins
		// are enabled.
		List<IdentityValidatePluginData> returnList = new ArrayList<>();
		List<IdentityValidatePluginData> extList = getExtensionList();
		BaseAppConfig appConfig=null;
		try {
			appConfig = (BaseAppConfig) ClassUtils.forName("com.selnotix.kmss.sys.profile.model.PasswordSecurityConfig").newInstance();
		} catch (Exception e) {
		}
		if(appConfig!=null) {
			Map<String, String> dataMap = appConfig.getDataMap();
			String identityVifiType = dataMap.get("Identity.verifi.type");
			// 所选项目进入返回列表
			if(StringUtil.isNotNull(identityVifiType)) {
				String[] arr = identityVifiType.split(";");
				if (extList != null && !extList.isEmpty()) {
					// Iterates plugins in the outer loop, so the result follows the sorted plugin
					// order, not the config order; a setting of "b;a" with plugins [a, b] gives
					// [a, b], and each plugin is added at most once because of the break.
					for(IdentityValidatePluginData data : extList) {
						for(String key : arr) {
							if(key.equals(data.getKey())) {
								returnList.add(data);
								break;
							}
						}
					}
					return returnList;
				}
			}
		}
		return returnList;
	}

	/**
	 * 获得已启用的验证插件
	 * @return
	 */
	public static List<IdentityValidatePluginData> getExtensionList() {
		// Double-checked locking: the volatile field lets threads skip the lock once the list
		// exists, and the second check stops a thread that waited from building it again.
		if (extensionList == null) {
			synchronized (IdentityPlugin.class) {
				if (extensionList == null) {
					IExtension[] extensions = Plugin.getExtensions(ID, "*",
							"validateType");
					List<IdentityValidatePluginData> list = new ArrayList<IdentityValidatePluginData>();
					if ((extensions != null) && (extensions.length > 0)) {
						for (IExtension extension : extensions) {
							ISysInentityProvider validateBean =  (ISysInentityProvider) Plugin.getParamValue(extension, "validateBean");
							try {
								// 有用才加入列表
								if(validateBean != null && validateBean.isValidateEnabled()){
									IdentityValidatePluginData data = new IdentityValidatePluginData();
									data.setKey(Plugin.getParamValueString(extension, "key"));
									data.setName(Plugin.getParamValueString(extension, "name"));
									data.setValidateBean(validateBean);
									data.setValidatePage(Plugin.getParamValueString(extension,
											"validatePage"));

									data.setValidatePageMobile(Plugin.getParamValueString(extension,
											"validatePageMobile"));
									// A missing or non-numeric order makes parseInt throw; the
									// catch below then leaves that plugin out of the list.
									data.setOrder(Integer.parseInt(Plugin.getParamValueString(extension,
											"order")));

									data.setName(Plugin.getParamValueString(extension,
											"name"));
									data.setSettingTitle(Plugin.getParamValueString(extension,
											"settingTitle"));

									data.setValidateEditPath(Plugin.getParamValueString(extension,
											"validateEditPath"));
									list.add(data);
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
					}
					// Sorting relies on IdentityValidatePluginData's natural ordering, which is
					// applied to every entry.
					Collections.sort(list);
					// Assigned only after the list is filled and sorted, so other threads never
					// see a partial list.
					extensionList = list;
				}
			}
		}
		return extensionList;
	}
	
	/**
	 * A separate lock from IdentityPlugin.class, so building the full list does not block building
	 * the enabled list.
	 */
	private static Object all = new Object();
	/**
	 * 获得插件注册的所有参数
	 * @return
	 */
	public static List<IdentityValidatePluginData> getExtensionListAll() {
		if (extensionListAll == null) {
			synchronized (all) {
				if (extensionListAll == null) {
					IExtension[] extensions = Plugin.getExtensions(ID, "*",
							"validateType");
					List<IdentityValidatePluginData> listAll = new ArrayList<IdentityValidatePluginData>();
					if ((extensions != null) && (extensions.length > 0)) {
						for (IExtension extension : extensions) {
							// Unlike the enabled list, every extension is added without checking
							// its provider, and validatePageMobile is not set.
							IdentityValidatePluginData data = new IdentityValidatePluginData();
							data.setKey(Plugin.getParamValueString(extension,
									"key"));
							data.setName(Plugin.getParamValueString(extension,
									"name"));
							data.setValidateBean((ISysInentityProvider) Plugin.getParamValue(
									extension, "validateBean"));
							data.setValidatePage(Plugin.getParamValueString(
									extension, "validatePage"));
							// This parseInt is outside any try, so a bad order value escapes the
							// method; extensionListAll then stays null and the next call tries
							// again.
							data.setOrder(Integer.parseInt(Plugin
									.getParamValueString(extension, "order")));
							data.setName(Plugin.getParamValueString(extension,
									"name"));
							data.setSettingTitle(Plugin.getParamValueString(
									extension, "settingTitle"));

							data.setValidateEditPath(Plugin
									.getParamValueString(extension,
											"validateEditPath"));
							listAll.add(data);
						}
					}
					Collections.sort(listAll);
					extensionListAll = listAll;
				}
			}
		}
		return extensionListAll;

	}

	/**
	 * 根据验证方式获取插件
	 * @param key
	 * @return
	 */
	public static IdentityValidatePluginData getPluginData(String key) {
		// Makes sure the enabled list is loaded before it is searched; disabled plugins are never
		// found here.
		if (extensionList == null) {
			getExtensionList();
		}
		for (IdentityValidatePluginData data : extensionList) {
			// Calls equals on key, so key must be non-null; null is returned when no enabled
			// plugin has that key.
			if (key.equals(data.getKey())) {
				return data;
			}
		}
		return null;
	}
}
