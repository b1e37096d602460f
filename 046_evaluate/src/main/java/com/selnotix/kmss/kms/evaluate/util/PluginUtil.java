/*
 * Lazily reads the "task" extensions registered under the evaluation extension point into a cached
 * list of parameter maps and sorts them. Tasks whose TYPE is "process" go last, and within each
 * group higher "order" values come first. The synchronized getter makes the first load happen
 * once. Callers receive the shared cached list itself.
 */
package com.selnotix.kmss.kms.evaluate.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginUtil {

	/**
	 * 评估插件扩展点
	 */
	private static final String BASE_EXTENSION_POINT_ID = "com.selnotix.kmss.kms.evaluate";

	private static final String TASK = "task";

	public static final String MESSAGE_TEXT = "messageText";

	public static final String SERVICE_BEAN = "serviceBean";

	private static final String TASK_TYPE = "TYPE";

	private static final String ORDER = "order";

	private static final List<Map<String, String>> tasks = new ArrayList<Map<String, String>>();

	public static synchronized List<Map<String, String>> getTasks() {
		// If no task extension is found, the list stays empty and the extension point is scanned
		// again on the next call.
		if (tasks.isEmpty()) {
			IExtensionPoint point = Plugin
					.getExtensionPoint(BASE_EXTENSION_POINT_ID);
			IExtension[] extensions = point.getExtensions();
			for (IExtension extension : extensions) {
				if (TASK.equals(extension.getAttribute("name"))) {
					Map<String, String> analyzer = new HashMap<String, String>();
					analyzer.put(MESSAGE_TEXT,
							Plugin.getParamValueString(extension, MESSAGE_TEXT));
					analyzer.put(SERVICE_BEAN,
							Plugin.getParamValueString(extension, SERVICE_BEAN));
					analyzer.put(TASK_TYPE,
							Plugin.getParamValueString(extension, TASK_TYPE));
					analyzer.put(ORDER,
							Plugin.getParamValueString(extension, ORDER));
					tasks.add(analyzer);
				}
			}

			// Each "order" value must parse as an integer, or the sort throws
			// NumberFormatException.
			Collections.sort(tasks, new Comparator<Map<String, String>>() {
				@Override
				public int compare(Map<String, String> o1,
						Map<String, String> o2) {
					// A "process" task compared with a non-process one returns 1, so it sorts
					// after it. Two tasks of the same group compare in descending order.
					if ("process".equals(o1.get("TYPE"))) {
						if ("process".equals(o2.get("TYPE"))) {
							return Integer.valueOf(o2.get("order")).compareTo(
									Integer.valueOf(o1.get("order")));
						}
						return 1;
					} else if ("process".equals(o2.get("TYPE"))) {
						return -1;
					}
					return Integer.valueOf(o2.get("order")).compareTo(
							Integer.valueOf(o1.get("order")));
				}
			});
		}
		return tasks;
	}

	private PluginUtil() {
	}
}
