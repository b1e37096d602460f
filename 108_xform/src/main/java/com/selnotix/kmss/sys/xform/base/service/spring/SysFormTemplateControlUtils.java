/*
 * Collects form-control extensions registered under one plugin extension point, along with the
 * script file paths they declare. Three caches are built lazily, each on first request, and then
 * kept for the life of the class: the control objects from the common range, the script files of
 * those same control items, and the script files of separate designJs items. Lists tied to a model
 * name are looked up again on every call and never cached. The combining getters return the common
 * entries first and then that model's entries, in a new list.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class SysFormTemplateControlUtils {

	// 扩展控件的扩展点
	private static final String EXTENSION_POINT = "com.selnotix.kmss.sys.xform.base.service.controls";
	private final static String PARAM_ITEM = "control";
	private final static String PARAM_CLASS = "class";
	private final static String PARAM_FILE = "file";

	/**
	 * Passed as the range argument to get the common extensions, as opposed to the extensions
	 * registered under a particular model name.
	 */
	private final static String EXTENSION_POINT_RANGE = "*";

	// 加入对静态文件的支持
	private final static String JSFILE_ITEM = "designJs";
	/**
	 * Same key as PARAM_FILE; it is read from both control items and designJs items.
	 */
	private final static String JSFILE_PARAM = "file";

	// 缓存扩展控件列表
	private static volatile List<ISysFormTemplateControl> extControls = null;

	/**
	 * Script paths from the common control items; null until initJsFiles runs.
	 */
	private static volatile List<String> jsFiles = null;

	/**
	 * Script paths from the common designJs items; they are kept apart from jsFiles because they
	 * come from a different item name.
	 */
	private static volatile List<String> designJsFiles = null;

	// 返回扩展控件列表
	public final static List<ISysFormTemplateControl> getControlBeans() {
		// This check runs without the lock, and volatile makes a list published by initExtControls
		// visible here. Only callers that still see null go on to the synchronized init.
		if (extControls == null) {
			initExtControls();
		}
		return extControls;
	}

	// 初始化扩展控件
	@SuppressWarnings("unchecked")
	private final static synchronized void initExtControls() {
		// Checked again under the lock, so threads that waited while another thread finished the
		// init return without rebuilding the list.
		if (extControls != null) {
			return;
		}
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
				EXTENSION_POINT_RANGE, PARAM_ITEM);
		if (extensions == null) {
			// With no extensions an immutable empty list is cached, so later calls skip the lookup
			// and callers can call isEmpty on it.
			extControls = Collections.EMPTY_LIST;
			return;
		}
		List<ISysFormTemplateControl> list = new ArrayList<ISysFormTemplateControl>();
		for (IExtension ext : extensions) {
			ISysFormTemplateControl c = (ISysFormTemplateControl) Plugin
					.getParamValue(ext, PARAM_CLASS);
			// An extension whose class parameter gives null is skipped rather than added.
			if (c != null) {
				list.add(c);
			}
		}
		// The field is set only after the list is complete, so a reader outside the lock never
		// sees a half-filled list.
		extControls = list;
	}

	public final static List<String> getControlJsFiles() {
		if (jsFiles == null) {
			initJsFiles();
		}
		return jsFiles;
	}

	// 取所有的扩展控件， 包括 modelName 和框架的
	public final static List<ISysFormTemplateControl> getAllControlBeans(
			String modelName) {
		List<ISysFormTemplateControl> controls = new ArrayList<ISysFormTemplateControl>();
		// 取公共的位置的扩展点内容
		List<ISysFormTemplateControl> commonControls = SysFormTemplateControlUtils
				.getControlBeans();
		// 取 modelName 下的扩展点内容
		List<ISysFormTemplateControl> extControls = SysFormTemplateControlUtils
				.getControlBeansByModelName(modelName);

		// The result holds no duplicates check: a control listed both in common and under the
		// model appears twice. For example, 2 common and 1 model control give 3 entries, common
		// first.
		if (!commonControls.isEmpty()) {
			controls.addAll(commonControls);
		}

		if (!extControls.isEmpty()) {
			controls.addAll(extControls);
		}
		return controls;
	}

	// 取所有的扩展控件JS文件， 包括 modelName 和框架的
	public final static List<String> getAllControlJsFiles(String modelName) {
		List<String> files = new ArrayList<String>();
		// 取公共的位置的扩展点内容
		List<String> commonJsFiles = SysFormTemplateControlUtils
				.getControlJsFiles();
		// 取 modelName 下的扩展点内容
		List<String> extJsFiles = SysFormTemplateControlUtils
				.getControlJsFilesByModelName(modelName);

		if (!commonJsFiles.isEmpty()) {
			files.addAll(commonJsFiles);
		}

		if (!extJsFiles.isEmpty()) {
			files.addAll(extJsFiles);
		}
		return files;
	}

	// 取 modelName 下的扩展点内容
	private final static List<String> getControlJsFilesByModelName(
			String modelName) {
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
				modelName, PARAM_ITEM);
		List<String> jsExtFiles = new ArrayList<String>();
		// A null or empty modelName yields an empty list, although the extension lookup above has
		// already run.
		if (StringUtil.isNotNull(modelName)) {
			if (extensions == null) {
				return jsExtFiles;
			}
			for (IExtension ext : extensions) {
				Collection<String> files = Plugin.getParamValues(ext,
						JSFILE_PARAM);
				for (String file : files) {
					jsExtFiles.add(file);
				}
			}
			return jsExtFiles;
		}
		return jsExtFiles;
	}

	// 取 modelName 下的扩展点内容
	private final static List<ISysFormTemplateControl> getControlBeansByModelName(
			String modelName) {
		List<ISysFormTemplateControl> controlBeans = new ArrayList<ISysFormTemplateControl>();
		// The model-specific list is rebuilt on every call, unlike the common lists.
		if (StringUtil.isNotNull(modelName)) {
			IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
					modelName, PARAM_ITEM);
			if (extensions == null) {
				return controlBeans;
			}
			for (IExtension ext : extensions) {
				ISysFormTemplateControl c = (ISysFormTemplateControl) Plugin
						.getParamValue(ext, PARAM_CLASS);
				if (c != null) {
					controlBeans.add(c);
				}
			}
			return controlBeans;
		}
		return controlBeans;
	}

	// 初始化扩展JS文件
	@SuppressWarnings("unchecked")
	private final static synchronized void initJsFiles() {
		if (jsFiles != null) {
			return;
		}
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
				EXTENSION_POINT_RANGE, PARAM_ITEM);
		if (extensions == null) {
			jsFiles = Collections.EMPTY_LIST;
			return;
		}
		List<String> list = new ArrayList<String>();
		for (IExtension ext : extensions) {
			Collection<String> files = Plugin
					.getParamValues(ext, JSFILE_PARAM);
			// One extension may declare several files; they are appended in the order
			// getParamValues returns them.
			for (String file : files) {
				list.add(file);
			}
		}
		jsFiles = list;
	}

	public final static List<String> getDesignJsFiltes() {
		if (designJsFiles == null) {
			initDesignJsFiles();
		}
		return designJsFiles;
	}

	// 初始化设计器扩展JS文件
	@SuppressWarnings("unchecked")
	private final static synchronized void initDesignJsFiles() {
		if (designJsFiles != null) {
			return;
		}
		IExtension[] extensions = Plugin.getExtensions(EXTENSION_POINT,
				EXTENSION_POINT_RANGE, JSFILE_ITEM);
		if (extensions == null) {
			designJsFiles = Collections.EMPTY_LIST;
			return;
		}
		List<String> list = new ArrayList<String>();
		for (IExtension ext : extensions) {
			Collection<String> files = Plugin
					.getParamValues(ext, JSFILE_PARAM);
			for (String file : files) {
				list.add(file);
			}
		}
		designJsFiles = list;
	}

}
