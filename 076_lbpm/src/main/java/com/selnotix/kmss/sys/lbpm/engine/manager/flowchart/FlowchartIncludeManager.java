/*
 * Collects the script paths that plugins register for the flowchart designer and for the node
 * attribute pages. It reads them from one extension point, keeping only extensions whose "name"
 * attribute matches the wanted kind. Registrations for the given model are merged with the global
 * "*" ones. The shared instance keeps no state between calls, and each call returns a new set.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.flowchart;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.HashSet;
import java.util.Set;

public class FlowchartIncludeManager {

	private static final String EXTENSION_POINT = "com.selnotix.kmss.lbpm.engine.flowchart";

	private static final FlowchartIncludeManager instance = new FlowchartIncludeManager();

	/**
	 * 获取FlowchartIncludeManager实例
	 * 
	 * @return
	 */
	public static FlowchartIncludeManager getInstance() {
		return instance;
	}

	/**
	 * Adds the extension's "js" parameter only when its "name" attribute matches; calling equals
	 * on the fixed name means an extension with no name attribute simply does not match.
	 */
	private void addConfigJs(String name, Set<String> js, IExtension extension) {
		String configName = extension.getAttribute("name");
		if (name.equals(configName)) {
			js.add(Plugin.getParamValueString(extension, "js"));
		}
	}

	private void addConfigJsAll(String name, Set<String> js, IExtension[] extensions) {
		// A null array, meaning nothing is registered, leaves the set unchanged.
		if (extensions == null) {
			return;
		}
		for (IExtension extension : extensions) {
			addConfigJs(name, js, extension);
		}
	}

	/**
	 * 获取流程图JS列表
	 * 
	 * @param model
	 * @return
	 */
	public Set<String> getFlowchartJsList(String model) {
		Set<String> js = new HashSet<String>();

		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, model, true);
		addConfigJsAll("flowchart", js, extensions);

		// For a specific model the global "*" registrations are merged in as well; when the model
		// is already "*" this is skipped so they are not read twice. Example: model "km.review"
		// yields its own flowchart scripts plus the global ones, and a path listed in both appears
		// once in the HashSet.
		if (!"*".equals(model)) {
			IExtension[] globle = Plugin.getExtensions(EXTENSION_POINT, "*");
			addConfigJsAll("flowchart", js, globle);
		}

		return js;
	}

	/**
	 * 获取节点属性JS列表
	 * 
	 * @param model
	 * @return
	 */
	public Set<String> getNodeAttributeJsList(String model) {
		Set<String> js = new HashSet<String>();

		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, model, true);
		addConfigJsAll("nodeAttribute", js, extensions);

		// Same merge as in getFlowchartJsList, here for the "nodeAttribute" kind.
		if (!"*".equals(model)) {
			IExtension[] globle = Plugin.getExtensions(EXTENSION_POINT, "*");
			addConfigJsAll("nodeAttribute", js, globle);
		}

		return js;
	}

}
