/*
 * Answers whether a model is registered in the datainit extension point, either by its full class
 * name or by the simple name found in data file names. Both checks walk the extensions named
 * datainit, read afresh from the plugin registry on each call, and compare each extension's model.
 * exportAndImport and deleteModel give the same answer and differ only in purpose.
 */
package com.selnotix.kmss.sys.datainit.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化数据扩展点（com.selnotix.kmss.sys.datainit）中以datainit扩展登记的模型：
 * 这些模型的数据由扩展的拦截器处理，导出、导入和删除时随主模型一并处理
 */
public abstract class SysDatainitPointUtil {

	public static final String POINT_ID = "com.selnotix.kmss.sys.datainit";

	/**
	 * @param modelName 模型类名
	 * @return 该模型是否在扩展点中登记
	 */
	public static boolean modelInPoint(String modelName) {
		if (modelName == null) {
			return false;
		}
		for (IExtension extension : getExtensions()) {
			if (modelName.equals(extension.getModel())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param simpleName 数据文件名中的模型简单类名
	 * @return 是否随主模型一并导出、导入
	 */
	public static boolean exportAndImport(String simpleName) {
		return simpleNameInPoint(simpleName);
	}

	/**
	 * @param simpleName 数据文件名中的模型简单类名
	 * @return 删除主模型的数据文件时是否一并删除
	 */
	public static boolean deleteModel(String simpleName) {
		return simpleNameInPoint(simpleName);
	}

	private static boolean simpleNameInPoint(String simpleName) {
		if (simpleName == null) {
			return false;
		}
		for (IExtension extension : getExtensions()) {
			String model = extension.getModel();
			// The simple name is the part after the last dot. For a model name with no dot,
			// lastIndexOf gives -1, so the whole name is compared.
			if (model != null && simpleName
					.equals(model.substring(model.lastIndexOf('.') + 1))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 扩展点中名为datainit的扩展（带拦截器的模型）
	 */
	private static List<IExtension> getExtensions() {
		List<IExtension> rtnList = new ArrayList<IExtension>();
		IExtensionPoint point = Plugin.getExtensionPoint(POINT_ID);
		// A missing point or a null extension array yields an empty list, so both checks then
		// return false.
		IExtension[] extensions = point == null ? null : point.getExtensions();
		if (extensions != null) {
			for (IExtension extension : extensions) {
				if ("datainit".equals(extension.getAttribute("name"))) {
					rtnList.add(extension);
				}
			}
		}
		return rtnList;
	}

}
