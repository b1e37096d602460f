package com.selnotix.kmss.framework.plugin.core.event;

import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;

import java.util.Comparator;

/**
 * 描述：扩展点事件规则
 */
public interface IExtensionPointPlot {
	/**
	 * Load 安装前加载的順序
	 * 
	 */
	public Comparator<IExtensionPointDefinition> getLoadComparator();
}
