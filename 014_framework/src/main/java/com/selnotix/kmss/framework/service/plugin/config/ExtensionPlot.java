/*
 * Chooses how a newly loaded extension is stored next to existing ones, and builds the key that
 * detects duplicates. The storage mode comes from two flags: the rule's singleton and the
 * extension's replace. The duplicate key joins the names and values of the parameters whose rule
 * kind is unid.
 */
package com.selnotix.kmss.framework.service.plugin.config;

import com.selnotix.kmss.framework.plugin.core.config.IConfigurationElement;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionDefinition;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionRuleDefinition;
import com.selnotix.kmss.framework.plugin.core.event.IExtensionPlot;

import java.util.ArrayList;
import java.util.List;

/**
 * 考虑是否开启单例的模式和相同记录是否替换<br/>
 * 根据规则的singleton与扩展的replace配置决定存储策略；<br/>
 * 判重的键由kind为unid的参数的名称和值组成
 */
public class ExtensionPlot implements IExtensionPlot {
    
    /**
     * 表示单例的参数项
     */
    private static final String ITEM_SINGLETON_ATTRIBUTE = "singleton";
    
    /**
     * 表示替换的参数项
     */
    private static final String ITEM_REPLACE_ATTRIBUTE = "replace";

    public Storage getStoragePlot(IExtensionRuleDefinition ruleDefinition,
			IExtensionDefinition definition) {
		String singleton = ruleDefinition.getAttribute(ITEM_SINGLETON_ATTRIBUTE);
		String replace = definition.getAttribute(ITEM_REPLACE_ATTRIBUTE);
		// Both flags count as true case-insensitively. Singleton plus replace gives
		// ReplaceInSingleton, singleton alone gives Singleton, replace alone gives Replace, and
		// neither gives Add.
		if ("true".equalsIgnoreCase(singleton)) {
			return "true".equalsIgnoreCase(replace) ? Storage.ReplaceInSingleton : 
					Storage.Singleton;
		} else {
			return "true".equalsIgnoreCase(replace) ? Storage.Replace : Storage.Add;
		}
	}

    public String getPlotKey(IExtensionRuleDefinition ruleDefinition,
            IExtension extension) {
        StringBuffer buff = new StringBuffer();
        //获取所有唯一值的参数
        List<String> names = getNamesOfUnid(ruleDefinition);
        String name = null;
        // Key order follows the extension's children. If unid parameter code is set to A1, the key
        // is code>A1; and other parameters add nothing. With no unid parameters, every extension
        // gets the empty key.
        for (IConfigurationElement element : extension.getChildren()) {
        	name = element.getAttribute("name");
        	if (names.contains(name)) {
        		buff.append(name).append(">");
        		buff.append(element.getAttribute("value")).append(";");
        	}
        }
        return buff.toString();
    }

	private List<String> getNamesOfUnid(IExtensionRuleDefinition ruleDefinition) {
		List<String> result = new ArrayList<String>();
		for (IConfigurationElement element : ruleDefinition.getChildren()) {
			if ("unid".equals(
					element.getAttribute(
							"kind"))) {
				result.add(element.getAttribute("name"));
			}
		}
		return result;
	}

}
