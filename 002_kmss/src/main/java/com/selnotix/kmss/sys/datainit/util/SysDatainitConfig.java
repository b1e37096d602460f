/*
 * Reads per-model import settings from the config extension that each model has in the datainit
 * extension point, through one shared instance. Each getter calls getParam, which yields null for
 * a null model name, a missing extension or a blank value, and otherwise the trimmed text. The
 * list getters split that text on semicolons.
 */
package com.selnotix.kmss.sys.datainit.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitInterceptor;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 各模型的初始化数据配置，取自扩展点 com.selnotix.kmss.sys.datainit 中该模型的 config 扩展，参数：
 * interceptor（导入拦截器的Bean名），propertys（随数据导出的扩展属性，分号分隔），
 * where与params（按扩展属性查找已有数据的HQL条件及其参数名，分号分隔），
 * compositeId（复合主键的属性名，分号分隔）
 */
public class SysDatainitConfig {

	private static final String EXTENSION_NAME = "config";

	private static final SysDatainitConfig instance = new SysDatainitConfig();

	public static SysDatainitConfig getInstance() {
		return instance;
	}

	private SysDatainitConfig() {
	}

	/**
	 * Consults the plugin registry on every call; nothing is cached here.
	 */
	private String getParam(String modelName, String param) {
		if (modelName == null) {
			return null;
		}
		IExtension extension = Plugin.getExtension(
				SysDatainitPointUtil.POINT_ID, modelName, EXTENSION_NAME);
		if (extension == null) {
			return null;
		}
		String value = Plugin.getParamValueString(extension, param);
		return StringUtil.isNull(value) ? null : value.trim();
	}

	private List<String> split(String value) {
		if (value == null) {
			return new ArrayList<String>();
		}
		// Splits on semicolons and drops the blanks around them, and String.split drops trailing
		// empty pieces, so "a ; b;" gives [a, b]. The result of Arrays.asList has a fixed size, so
		// callers cannot add to it.
		return Arrays.asList(value.split("\\s*;\\s*"));
	}

	/**
	 * @return 导入拦截器，未配置时为null
	 */
	public ISysDatainitInterceptor getInterceptor(String modelName) {
		String bean = getParam(modelName, "interceptor");
		// The bean name is looked up in Spring on every call, and the bean must implement
		// ISysDatainitInterceptor or the cast fails.
		return bean == null ? null
				: (ISysDatainitInterceptor) SpringBeanUtil.getBean(bean);
	}

	/**
	 * @return 随数据导出的扩展属性
	 */
	public Set<String> getPropertys(String modelName) {
		// Copying into a LinkedHashSet keeps the configured order and drops repeated names; an
		// unset value gives an empty set.
		return new LinkedHashSet<String>(split(getParam(modelName, "propertys")));
	}

	/**
	 * @return 按扩展属性查找已有数据的HQL条件，未配置时为null
	 */
	public String getWhere(String modelName) {
		return getParam(modelName, "where");
	}

	/**
	 * @return HQL条件中的参数名（同时是扩展属性名）
	 */
	public List<String> getParams(String modelName) {
		return split(getParam(modelName, "params"));
	}

	/**
	 * @return 复合主键的属性名（分号分隔），未配置时为null
	 */
	public String getCompositeId(String modelName) {
		return getParam(modelName, "compositeId");
	}

}
