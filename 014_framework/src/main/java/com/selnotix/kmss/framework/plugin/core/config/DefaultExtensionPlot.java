/*
 * Does nothing on purpose: it returns null for the storage plot of a rule and null for the plot
 * key of an extension.
 */
package com.selnotix.kmss.framework.plugin.core.config;

import com.selnotix.kmss.framework.plugin.core.event.IExtensionPlot;

public class DefaultExtensionPlot implements IExtensionPlot {

	@Override
	public IExtensionPlot.Storage getStoragePlot(IExtensionRuleDefinition rule, IExtensionDefinition extensionDef) {
		return null;
	}

	@Override
	public String getPlotKey(IExtensionRuleDefinition rule, IExtension extension) {
		return null;
	}

}
