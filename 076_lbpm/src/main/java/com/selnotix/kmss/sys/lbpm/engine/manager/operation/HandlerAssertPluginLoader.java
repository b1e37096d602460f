/*
 * Intercepts loading of an extension point: it lets the chain load the point, then registers each
 * extension named handlerAssert with HandlerAssertManager under that extension's model.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.operation;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.service.plugin.Plugin;

public class HandlerAssertPluginLoader implements ILoadPointInterceptor{
	
	
    @Override
	public IExtensionPoint doLoad(IExtensionPointDefinition definition,
			ILoadPointChain chain) throws Exception {
		// The chain must load the point first so that its extensions can be read below.
		IExtensionPoint point = chain.doLoad(definition);
		IExtension[] extensions = point.getExtensions();
		for(IExtension extension:extensions){
			String itemName = extension
					.getAttribute("name");
			if ("handlerAssert".equals(itemName)) {
				addHandlerAssert(extension, point);
			}
		}
		return null;
	}

	/**
	 * The asserter parameter is resolved through Plugin.getParamValue against the loaded point and
	 * cast. Every call appends to the manager, so loading the same point again registers its
	 * asserters again.
	 */
	private void addHandlerAssert(IExtension extension, IExtensionPoint point) {
		ProcessHandlerAsserter asserter = (ProcessHandlerAsserter) Plugin
				.getParamValue(extension, "asserter", point);
		HandlerAssertManager.getInstance().addHandlerAssert(extension.getModel(),asserter);
	}

}
