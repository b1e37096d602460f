/*
 * Intercepts the loading of an extension point so that each framework extension it holds is run
 * through its own FrameworkLoader. The rest of the chain loads the point first. The extensions are
 * then sorted by their "order" parameter, the plugin factory may be switched into safe mode, and
 * the loaders run either for all extensions or only for those named in the "loadFramework" init
 * parameter. The servlet context and the factory come from the two setters and are passed to every
 * loader, so they must be set before doLoad.
 */
package com.selnotix.kmss.framework.loader;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPointDefinition;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointChain;
import com.selnotix.kmss.framework.plugin.core.event.ILoadPointInterceptor;
import com.selnotix.kmss.framework.plugin.core.event.IPluginFactoryAware;
import com.selnotix.kmss.framework.plugin.core.event.IServletContextAware;
import com.selnotix.kmss.framework.plugin.core.factory.IDynamicConfigurableFactory;
import com.selnotix.kmss.framework.plugin.core.factory.IListablePluginFactory;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.framework.spring.core.IConfigLocationAware.FrameworkName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

/**
 * <p>
 * Title: 框架上下文组件加载器
 * </p>
 * 
 */
public class FrameworkContextLoader implements ILoadPointInterceptor,
		IPluginFactoryAware, IServletContextAware {

	private IListablePluginFactory factory = null;
	private ServletContext servletContext = null;

	public IExtensionPoint doLoad(IExtensionPointDefinition definition,
			ILoadPointChain chain) throws Exception {
		// A null point means nothing is loaded.
		IExtensionPoint point = chain.doLoad(definition);
		if (point != null) {
			IExtension[] extensions = point.getExtensions("*");
			List<IExtension> extensionList = new ArrayList<IExtension>(Arrays
					.asList(extensions));
			// Ascending by "order", so lower values run first, and Collections.sort is stable, so
			// equal orders keep their relative order. Order matters because all loaders of one
			// pass share one location map.
			Collections.sort(extensionList, new Comparator<IExtension>() {

				public int compare(IExtension e1, IExtension e2) {
					int order1 = getOrder(e1);
					int order2 = getOrder(e2);
					return order1 < order2 ? -1 : order1 > order2 ? 1 : 0;
				}

				private int getOrder(IExtension e) {
					return (Integer) Plugin.getParamValue(e, "order", point);
				}
			});

			// Case-insensitive, so "SAFE" also turns safe mode on, but only when the factory
			// supports it.
			if ("safe".equalsIgnoreCase(this.getServletParam("pluginMode"))
					&& factory instanceof IDynamicConfigurableFactory) {
				IDynamicConfigurableFactory factoryToUse = (IDynamicConfigurableFactory) factory;
				factoryToUse.setSafeMode(true);
			}

			// When this is unset, or when no servlet context was set, every sorted extension is
			// loaded.
			String loadFrameworks = this.getServletParam("loadFramework");
			if (loadFrameworks != null) {
				this.doLoadForServletContext(definition, point, extensionList,
						loadFrameworks);
			} else {
				this.doLoadForPoint(definition, point, extensionList);
			}
		}
		// The interceptor returns no point to its caller even when one was loaded.
		return null;
	}

	private void doLoadForServletContext(IExtensionPointDefinition definition,
			IExtensionPoint point, List<IExtension> extensionList,
			String loadFrameworks) throws Exception {
		Collection<String> frameworkList = new ArrayList<String>();
		// The separator is a semicolon with optional spaces, e.g. "spring ; struts" gives
		// ["spring", "struts"]. "plugin" is always added, and listing it again does no harm
		// because only membership is checked.
		String[] frameworks = loadFrameworks.split("\\s*[;]\\s*");
		frameworkList.add("plugin");// 始终加载 plugin
		frameworkList.addAll(Arrays.asList(frameworks));
		Map<FrameworkName, String[]> locationContext = new HashMap<FrameworkName, String[]>();
		for (IExtension extension : extensionList) {
			String name = (String) Plugin.getParamValue(extension, "name",
					point);
			// Loaders still run in sorted order, not in the order the parameter lists them.
			if (frameworkList.contains(name)) {
				this.doFrameworkLoader(extension, point, locationContext);
			}
		}
	}

	private void doLoadForPoint(IExtensionPointDefinition definition,
			IExtensionPoint point, List<IExtension> extensionList)
			throws Exception {
		Map<FrameworkName, String[]> locationContext = new HashMap<FrameworkName, String[]>();
		for (IExtension extension : extensionList) {
			this.doFrameworkLoader(extension, point, locationContext);
		}
	}

	private void doFrameworkLoader(IExtension extension, IExtensionPoint point,
			Map<FrameworkName, String[]> locationContext) throws Exception {
		FrameworkLoader loader = (FrameworkLoader) Plugin.getParamValue(
				extension, "loader", point);
		Collection<Object> suffixes = Plugin.getParamValues(extension,
				"extend", point);
		String[] suffixesArr;
		// An extension with no "extend" values gets an empty array, so loaders can iterate it
		// without a null check.
		if (suffixes == null) {
			suffixesArr = new String[0];
		} else {
			suffixesArr = suffixes.toArray(new String[suffixes.size()]);
		}
		loader.doLoad(servletContext, factory, suffixesArr, locationContext);
	}

	private String getServletParam(String paramName) {
		if (this.servletContext != null) {
			return this.servletContext.getInitParameter(paramName);
		}
		return null;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void setPluginFactory(IListablePluginFactory factory) {
		this.factory = factory;
	}

}
