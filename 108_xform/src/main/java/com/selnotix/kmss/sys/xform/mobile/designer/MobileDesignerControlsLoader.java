/*
 * Gathers mobile designer control handlers registered under one plugin extension point for a given
 * model, or for all models when none is named. Handlers come from two kinds of extension items:
 * "control" items that each supply a handler object, and "scan" items that name a package whose
 * handler classes are found and instantiated. Declared handlers come first in the result, followed
 * by scanned ones.
 */
package com.selnotix.kmss.sys.xform.mobile.designer;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.service.parse.ParseHandler;
import com.selnotix.kmss.sys.xform.mobile.ClassPathScanningExecutor;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeanUtils;

public class MobileDesignerControlsLoader {

	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.xform.mobile.designer.controls";

	private static final String PARAM_ITEM = "control";

	private static final String PARAM_CLASS = "class";

	private static final String PARAM_ITEM_SCAN = "scan";

	private static final String PARAM_PKG = "pkg";

	private static final String EXTENSION_POINT_RANGE = "*";

	public List<ParseHandler> load(String model) {

		// A null or empty model selects the "*" range.
		String range = EXTENSION_POINT_RANGE;
		if (StringUtil.isNotNull(model)) {
			range = model;
		}

		List<ParseHandler> extControls = new ArrayList<ParseHandler>();

		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT, range,
				PARAM_ITEM);

		// When there are no "control" extensions the method returns an immutable empty list at
		// once, so "scan" items are not looked up in that case.
		if (extensions == null) {
			extControls = Collections.emptyList();
			return extControls;
		}
		if (extensions != null) {
			for (IExtension ext : extensions) {
				// The "class" parameter value is cast straight to ParseHandler; extensions with no
				// value are skipped.
				ParseHandler c = (ParseHandler) Plugin
						.getParamValue(ext, PARAM_CLASS);
				if (c != null) {
					extControls.add(c);
				}

			}
		}

		extensions = Plugin.getExtensions(EXTENSION_POINT, range,
				PARAM_ITEM_SCAN);

		// Each "scan" item names a package whose handler classes are located by
		// ClassPathScanningExecutor.
		if (extensions != null) {
			ClassPathScanningExecutor scan = new ClassPathScanningExecutor();
			for (IExtension ext : extensions) {
				String pkg = (String) Plugin.getParamValue(ext, PARAM_PKG);
				if (pkg != null) {
					Set<Class<ParseHandler>> clzes = scan
							.findParseHandlers(pkg);
					for (Class<ParseHandler> clz : clzes) {
						// Spring's BeanUtils.instantiateClass creates each scanned handler through
						// its no-argument constructor.
						extControls.add(BeanUtils
								.instantiateClass(clz));
					}
				}

			}
			return extControls;
		}

		return extControls;
	}

}
