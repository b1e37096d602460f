/*
 * Reads the follow-setting and rule extension points registered with the plugin framework and
 * caches them in static collections. Each getter loads lazily with double-checked locking: it
 * fills a local collection, then assigns it to a volatile field, so other threads see either the
 * empty initial value or a complete one. Category and template-model data come from one scan and
 * are published together. Rules come from a separate extension point.
 */
package com.selnotix.kmss.sys.follow.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginUtil {

	public static final String  RULE                        = "rule";

	public static final String  RULE_ITEM_NAME              = "name";

	public static final String  RULE_ITEM_TEXT              = "text";

	public static final String  RULE_ITEM_BEAN              = "bean";

	/**
	 * 订阅关系扩展点ID名
	 */
	private static final String BASE_EXTENSION_POINT_ID     = "com.selnotix.kmss.sys.follow.setting";

	/**
	 * 简易版规则订阅的扩展点ID名
	 */
	private static final String RULE_EXTENSION_POINT_ID     = "com.selnotix.kmss.sys.follow.rule.setting";

	/**
	 * 订阅信息的扩展
	 */
	public static final String  FOLLOW_SETTING              = "followSetting";

	/**
	 * 模型名称的参数名
	 */
	public static final String  MODEL_NAME                  = "modelName";

	/**
	 * 动态信息截取时处理的方法的扩展点
	 */
	public static final String  METHOD_NAME                 = "methodName";

	/**
	 * 模板类型对应的模型
	 */
	public static final String  TEMPLATE_MODEL              = "templateModel";

	/**
	 * 模板类型对应的描述字段名
	 */
	public static final String  TEMPLATE_FIELD              = "templateField";

	/**
	 * 模板的类型
	 */
	public static final String  TEMPLATE_MODEL_TYPE         = "templateModelType";

	/**
	 * Maps a model name to its methodName parameter and is filled by getLogConfigs; an empty map
	 * means not yet loaded.
	 */
	private static volatile Map<String, String> logConfigMap = new HashMap<>();

	private static volatile Map<String, Map<String, String>> categoryMap = new HashMap<>();

	private static volatile Map<String, String> templateModel = new HashMap<>();

	private static volatile List<Map<String, Object>> rules = new ArrayList<>();

	/**
	 * 获取扩展点的扩展值
	 * @return
	 */
	public static Map<String, String> getLogConfigs() {
		// An empty map counts as unloaded, so if no extension matches, every call rescans the
		// extension point under the class lock.
		if (logConfigMap.isEmpty()) {
			synchronized (PluginUtil.class) {
				if (logConfigMap.isEmpty()) {
					Map<String, String> loaded = new HashMap<>();
					IExtensionPoint point = Plugin
							.getExtensionPoint(BASE_EXTENSION_POINT_ID);
					IExtension[] extensions = point.getExtensions();
					for (IExtension extension : extensions) {
						if (FOLLOW_SETTING
								.equals(extension.getAttribute("name"))) {
							// Keyed by the extension's model, so a second extension for the same
							// model replaces the first.
							loaded.put(extension.getModel(), Plugin
									.getParamValueString(extension,
											METHOD_NAME));
						}
					}
					// Assigned only after filling, so readers of the volatile field never see a
					// half-built map.
					logConfigMap = loaded;
				}
			}
		}
		return logConfigMap;
	}

	/**
	 * 获取模板类型对应的描述字段和模型类名
	 * @param modelName
	 * @return
	 */
	public static Map<String, String> getCategoryByModel(String modelName) {
		// Returns null when the model has no follow-setting extension. Otherwise the inner map
		// holds the templateField, templateModel and templateModelType parameters.
		return getCategoryMap().get(modelName);
	}

	private static Map<String, Map<String, String>> getCategoryMap() {
		if (categoryMap.isEmpty()) {
			synchronized (PluginUtil.class) {
				if (categoryMap.isEmpty()) {
					Map<String, Map<String, String>> loaded = new HashMap<>();
					Map<String, String> models = new HashMap<>();
					IExtensionPoint point = Plugin
							.getExtensionPoint(BASE_EXTENSION_POINT_ID);
					IExtension[] extensions = point.getExtensions();
					Map<String, String> map = null;
					for (IExtension extension : extensions) {
						if (FOLLOW_SETTING
								.equals(extension.getAttribute("name"))) {
							map = new HashMap<>();
							map.put(TEMPLATE_FIELD, Plugin
									.getParamValueString(extension,
											TEMPLATE_FIELD));
							map.put(TEMPLATE_MODEL, Plugin
									.getParamValueString(extension,
											TEMPLATE_MODEL));
							map.put(TEMPLATE_MODEL_TYPE, Plugin
									.getParamValueString(extension,
											TEMPLATE_MODEL_TYPE));
							// Filled in the same pass as categoryMap, so the two caches always
							// describe the same set of extensions.
							models.put(extension.getModel(),
									Plugin.getParamValueString(extension,
											TEMPLATE_MODEL));
							loaded.put(extension.getModel(), map);
						}
					}
					// templateModel is written before categoryMap, so a thread that sees a
					// non-empty categoryMap through the volatile read also sees the filled
					// templateModel.
					templateModel = models;
					categoryMap = loaded;
				}
			}
		}
		return categoryMap;
	}

	/**
	 * 获取所有的业务模型
	 * @return
	 */
	public static Map<String, String> getTemplateModel() {
		// templateModel has no loader of its own, so an empty value triggers the shared scan in
		// getCategoryMap.
		if (templateModel.isEmpty()) {
			getCategoryMap();
		}
		return templateModel;
	}

	/**
	 * 获取所有的规则
	 * @return
	 */
	public static List<Map<String, Object>> getAllRules() {
		if (rules.isEmpty()) {
			synchronized (PluginUtil.class) {
				if (rules.isEmpty()) {
					List<Map<String, Object>> loaded = new ArrayList<>();
					IExtensionPoint point = Plugin
							.getExtensionPoint(RULE_EXTENSION_POINT_ID);
					IExtension[] extensions = point.getExtensions();
					for (IExtension extension : extensions) {
						// Only extensions whose name attribute is rule become entries. The bean
						// value is kept as getParamValue returns it, not converted to a string.
						if (RULE.equals(extension.getAttribute("name"))) {
							Map<String, Object> map = new HashMap<>();
							map.put(RULE_ITEM_NAME, Plugin
									.getParamValueString(extension, "name"));
							map.put(RULE_ITEM_TEXT, Plugin
									.getParamValueString(extension, "text"));
							map.put(RULE_ITEM_BEAN, Plugin
									.getParamValue(extension, "bean"));
							loaded.add(map);
						}
					}
					rules = loaded;
				}
			}
		}
		return rules;
	}

	/**
	 * 通过name获取对应的规则
	 * @param ruleName
	 * @return
	 */
	public static Map<String, Object> getRule(String ruleName) {
		// Searches the cached list in order, so the first rule whose name matches wins. For
		// example, with two rules named x, getRule("x") returns the one listed first. Null means
		// no rule has that name.
		List<Map<String, Object>> rules = getAllRules();
		for (Map<String, Object> rule : rules) {
			if (((String) rule.get(RULE_ITEM_NAME)).equals(ruleName)) {
				return rule;
			}
		}
		return null;
	}

}
