/*
 * Collects the parse handlers that render form controls for PDA pages from the plugin registry.
 * Handlers come from two kinds of items under one extension point. Control items carry a ready
 * handler object in their class parameter. Scan items name a package whose ParseHandler classes
 * ClassPathScanningExecutor finds and this loader instantiates. PdaJspGenerator caches the
 * returned list, so the order here (direct handlers first, then scanned ones) is the order in
 * which they reach ParseControlsList.
 */
package com.selnotix.kmss.sys.xform.pda;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.mobile.ClassPathScanningExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeanUtils;

public class ExtensionPointLoader {

	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.xform.pda.controls";

	private static final String PARAM_ITEM = "control";

	private static final String PARAM_CLASS = "class";

	private static final String PARAM_ITEM_SCAN = "scan";

	private static final String PARAM_PKG = "pkg";

	private static final String EXTENSION_POINT_RANGE = "*";

	public List<ParseHandler> load() {
		List<ParseHandler> extControls = new ArrayList<ParseHandler>();
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
				EXTENSION_POINT_RANGE, PARAM_ITEM);
		// 如果插件机制为空，则直接返回
		if (extensions == null) {
			// When no control items are registered, the method returns at once with an immutable
			// empty list, so scan items are not read in that case.
			extControls = Collections.emptyList();
			return extControls;
		}

		for (IExtension ext: extensions) {
			// The class parameter must already hold a handler instance, because it is cast
			// directly; entries whose value is null are skipped.
			ParseHandler handler = (ParseHandler) Plugin.getParamValue(ext,
					PARAM_CLASS);
			if (handler != null) {
				extControls.add(handler);
			}
		}

		extensions = Plugin.getExtensions(EXTENSION_POINT,
				EXTENSION_POINT_RANGE, PARAM_ITEM_SCAN);
		if (extensions != null) {
			ClassPathScanningExecutor scan= new ClassPathScanningExecutor();
			for (IExtension ext: extensions) {

				String pkg = (String) Plugin.getParamValue(ext, PARAM_PKG);
				if (pkg != null) {
					Set<Class<ParseHandler>> classes = scan.findParseHandlers(pkg);
					for(Class<ParseHandler> handlerClass:classes){
						// BeanUtils.instantiateClass uses the no-argument constructor and throws
						// if a class cannot be created, which aborts the whole load.
						extControls.add(BeanUtils.instantiateClass(handlerClass));
					}
				}
			}
		}

		return extControls;
	}
}
