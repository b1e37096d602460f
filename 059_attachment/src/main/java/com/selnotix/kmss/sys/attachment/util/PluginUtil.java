/*
 * Gathers the JSP and script paths that plugins contribute to the online view and edit extension
 * point for a model, and puts them on the request for the page. setViewOnline and setEditOnline
 * read the model name from the fdModelName request attribute and fetch that model's extensions.
 * They sort those by their order parameter. They then build a map from "jsp" or "script" to the
 * paths whose files exist under the web content directory. A blank model name or no extensions
 * yields an empty immutable map.
 */
package com.selnotix.kmss.sys.attachment.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginUtil {
	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 扩展点ID
	 */
	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.attachment.jg.online";
	private static final String VIEW_ITEM = "view";
	private static final String EDIT_ITEM = "edit";

	private static final String PARAM_JSP = "jsp";
	private static final String PARAM_SCRIPT = "script";
	private static final String PARAM_ORDER = "order";
	/**
	 * <b>Note</b>:<br> 扩展入口单实例化表达实现
	 */
	private static PluginUtil INSTANCE = new PluginUtil();

	public static PluginUtil getInstance() {
		return INSTANCE;
	}

	public void setEditOnline(HttpServletRequest request) {
		String modelName = (String) request.getAttribute("fdModelName");
		// The attribute is always set, to an empty map when nothing applies, so the page never
		// reads null here.
		request.setAttribute("editOnlineMap", getEditOnline(modelName));
	}

	public void setViewOnline(HttpServletRequest request) {
		String modelName = (String) request.getAttribute("fdModelName");
		request.setAttribute("viewOnlineMap", getViewOnline(modelName));
	}

	private List<IExtension> getExtension(String modelName, String item) {
		if (StringUtil.isNull(modelName)) {
			return null;
		}
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
				modelName, item);
		if (extensions == null) {
			return null;
		}
		// The list is backed by the array, so the sort below reorders that array in place.
		List<IExtension> tempExtensions = Arrays.asList(extensions);

		// Sorts ascending by order. For orders "3" and "1", 1 - 3 = -2 puts the order-1 extension
		// first. The first item's type decides whether both values are read as Integer or parsed
		// from String.
		Collections.sort(tempExtensions, new Comparator<IExtension>() {
			public int compare(IExtension o1, IExtension o2) {
				Object obj1 = Plugin.getParamValue(o1, PARAM_ORDER);
				Object obj2 = Plugin.getParamValue(o2, PARAM_ORDER);
				int i1, i2;
				if (obj1 instanceof Integer) {
					i1 = (int) obj1;
					i2 = (int) obj2;
				} else {
					i1 = Integer.valueOf(((String) obj1));
					i2 = Integer.valueOf(((String) obj2));
				}
				return i1 - i2;
			}
		});

		return tempExtensions;
	}

	private Map<String, List<String>> getEditOnline(String modelName) {
		List<IExtension> extensions = getExtension(modelName, EDIT_ITEM);
		if (CollectionUtils.isNotEmpty(extensions)) {
			return build(extensions);
		}
		return Collections.EMPTY_MAP;
	}

	private Map<String, List<String>> getViewOnline(String modelName) {
		List<IExtension> extensions = getExtension(modelName, VIEW_ITEM);
		if (CollectionUtils.isNotEmpty(extensions)) {
			return build(extensions);
		}
		return Collections.EMPTY_MAP;
	}

	private Map<String, List<String>> build(List<IExtension> extensions) {
		Map<String, List<String>> map = new HashMap<>();
		if (extensions == null || extensions.isEmpty()) {
			return map;
		}
		for (IExtension iExtension : extensions) {
			// 需要额外校验一下文件存在性
			addFile(map, iExtension, PARAM_JSP);
			addFile(map, iExtension, PARAM_SCRIPT);
		}

		return map;
	}

	private void addFile(Map<String, List<String>> map, IExtension iExtension,
			String param) {
		String path_prefix = ConfigLocationsUtil.getWebContentPath();
		String path = Plugin.getParamValueString(iExtension, param);
		if (StringUtil.isNull(path)) {
			return;
		}
		// The parameter value is joined to the web content path by plain concatenation. A missing
		// file is logged and skipped instead of failing the page.
		File file = new File(path_prefix + path);
		if (file.exists()) {
			// The list for a parameter is created on its first existing path, and later paths are
			// appended to it.
			if (map.get(param) != null && !map.get(param).isEmpty()) {
				List<String> pathList = map.get(param);
				pathList.add(path);
			} else {
				List<String> pathList = new ArrayList<>();
				pathList.add(path);
				map.put(param, pathList);
			}
		} else {
			logger.error("扩展文件：'" + path_prefix + path + "'不存在，请检查文件，当前忽略该配置项");
		}
	}
}
