/*
 * Intercepts plugin extension-point loading: it lets the chain load the point first, then, for
 * each extension whose name attribute is "jspExt", registers its jsp and mobileJsp parameters with
 * the LbpmProcessJspExtManager singleton under the extension's model.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.util.StringUtil;

public class LbpmProcessJspExtLoader implements ILoadPointInterceptor {

	@Override
	public IExtensionPoint doLoad(IExtensionPointDefinition definition,
			ILoadPointChain chain) throws Exception {
		IExtensionPoint point = chain.doLoad(definition);
		for (IExtension extension : point.getExtensions()) {
			String itemName = extension.getAttribute("name");
			if ("jspExt".equals(itemName)) {
				// 流程处理节点jsp扩展处理
				addJspExt(extension, point);
			}
		}
		return null;
	}

	/**
	 * Each parameter is registered on its own and only when it is not empty, so an extension may
	 * provide the desktop page, the mobile page, or both.
	 */
	private void addJspExt(IExtension extension, IExtensionPoint point) {
		String jspExt = (String) Plugin.getParamValue(extension, "jsp", point);
		if (StringUtil.isNotNull(jspExt)) {
			LbpmProcessJspExtManager.getInstance()
					.addJspExt(extension.getModel(), jspExt);
		}
		String mobileJsp = (String) Plugin.getParamValue(extension, "mobileJsp",
				point);
		if (StringUtil.isNotNull(mobileJsp)) {
			LbpmProcessJspExtManager.getInstance()
					.addMobileJsp(extension.getModel(), mobileJsp);
		}
	}
}
