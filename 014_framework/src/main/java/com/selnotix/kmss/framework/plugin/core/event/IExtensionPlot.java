/*
 * Declares the rule the factory asks about each extension: which of four storage modes to use, and
 * which key decides that two extensions are the same. DefaultListableFactory passes both to the
 * extension point when adding an extension.
 */
package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;

/**
 * 描述：扩展事件规则，决定扩展在扩展点中的存放方式及判重的键
 */
public interface IExtensionPlot {

	/**
	 * 存放方式：Add 追加；Replace 替换键相同的扩展；Singleton 每个模块只保留先到的一个；
	 * ReplaceInSingleton 每个模块只保留一个，后到的替换先到的
	 */
	public enum Storage {
		Add, Replace, Singleton, ReplaceInSingleton;
	}

	/** 返回扩展的存放方式，null 视为 Add */
	public Storage getStoragePlot(IExtensionRuleDefinition rule, IExtensionDefinition extensionDef);

	/** 返回扩展判重的键 */
	public String getPlotKey(IExtensionRuleDefinition rule, IExtension extension);

}
