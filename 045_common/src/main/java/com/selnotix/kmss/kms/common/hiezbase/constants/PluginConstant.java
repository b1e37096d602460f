/*
 * Builds three plugin descriptors once, when the class loads, all under the same extension point
 * id. Each descriptor pairs an item name with a new instance of its parser service, and only the
 * hiezConfig descriptor passes an extra true flag.
 */
package com.selnotix.kmss.kms.common.hiezbase.constants;

import com.selnotix.kmss.kms.common.hiezbase.bean.PluginInfoModel;
import com.selnotix.kmss.kms.common.hiezbase.service.spring.HiezConfigPluginParseServiceImpl;
import com.selnotix.kmss.kms.common.hiezbase.service.spring.KnowledgeSyncPluginParseServiceImpl;
import com.selnotix.kmss.kms.common.hiezbase.service.spring.ModulesPluginParseServiceImpl;

public class PluginConstant {

	/**
	 * Protected, so only this package and subclasses can reuse the point id.
	 */
	protected static final String MODULE_POINT_ID = "com.selnotix.kmss.kms.common.hiezbase";

	/**
	 * 获取知识同步插件信息
	 */
	public static final PluginInfoModel PLUGIN_KNOWLEDGE_SYNC = new PluginInfoModel(
			MODULE_POINT_ID, "knowledgeSync",
			new KnowledgeSyncPluginParseServiceImpl());


	public static final PluginInfoModel PLUGIN_MODULES = new PluginInfoModel(
			MODULE_POINT_ID, "modules",
			new ModulesPluginParseServiceImpl());

	/**
	 * 获取配置信息
	 */
	public static final PluginInfoModel PLUGIN_HIEZ_CONFIG = new PluginInfoModel(
			MODULE_POINT_ID, "hiezConfig",
			new HiezConfigPluginParseServiceImpl(),
			true);
}
