/*
 * Wraps one search-dictionary extension and reads its parameters through SysSearchPluginUtil. The
 * model name is read once in the constructor. The other strings are fetched on first access and
 * cached. Loader beans and classes are looked up again on each call.
 */
package com.selnotix.kmss.sys.search.util;

import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.sys.search.interfaces.ISysSearchDictLoader;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysSearchPlugin {

	private final IExtension extension;
	private String name;
	private final String modelName;
	private String templateName;
	private String dictBean;
	private String cateBean;

	private String key;
	private String templatePropertyName;

	public SysSearchPlugin(IExtension extension) {
		this.extension = extension;
		// The extension must not be null, because it is dereferenced here.
		modelName = extension.getModel();
	}

	public IExtension getExtension() {
		return extension;
	}

	public String getKey() {
		// Null serves as the "not yet read" marker, so a parameter absent from the extension is
		// looked up again on every call; the other cached getters behave the same way.
		if(key ==null){
			key = SysSearchPluginUtil.getExtensionKey(extension);
		}
		return key;
	}

	public String getName() {
		if (name == null) {
			name = SysSearchPluginUtil.getExtensionName(extension);
		}
		return name;
	}

	public String getModelName() {
		return modelName;
	}

	public String getTemplateName() {
		if (templateName == null) {
			templateName = SysSearchPluginUtil
					.getExtensionTemplateName(extension);
		}
		return templateName;
	}

	public String getDictBean() {
		if (dictBean == null) {
			dictBean = SysSearchPluginUtil.getExtensionDictBean(extension);
			// Without a dictBean parameter, the fixed default bean expression from
			// SysSearchPluginUtil is used.
			if (dictBean == null) {
				dictBean = SysSearchPluginUtil.getExtensionDefDictBean(extension);
			}
		}
		return dictBean;
	}

	public String getCateBean() {
		if (cateBean == null) {
			cateBean = SysSearchPluginUtil.getExtensionCateBean(extension);
		}
		return cateBean;
	}

	public boolean nameIsNull() {
		return StringUtil.isNull(getName());
	}

	public boolean cateBeanIsNull() {
		return StringUtil.isNull(getCateBean());
	}

	public boolean cateBeanIsNotNull() {
		return StringUtil.isNotNull(getCateBean());
	}

	public boolean tempateIsNull() {
		return StringUtil.isNull(getTemplateName());
	}

	public boolean templateIsNotNull() {
		return StringUtil.isNotNull(getTemplateName());
	}

	public Class<?> getTemplateClass() {
		// Not cached: the class is loaded on every call, and null comes back (with an error
		// logged) when it cannot be found.
		return SysSearchPluginUtil.getTempateClass(getTemplateName());
	}

	public Class<?> getModelClass() {
		return SysSearchPluginUtil.getModelClass(getModelName());
	}

	public ISysSearchDictLoader getSysSearchDictLoader() {
		String beanName = SysSearchPluginUtil.getExtensionDictLoader(getExtension());
		if(StringUtil.isNull(beanName)){
			// An explicit dictLoader parameter wins. Otherwise the key decides: for example, key
			// "x" selects sysSearchCategoryDictLoader, and an empty key selects
			// sysSearchDictLoader.
			beanName = StringUtil.isNull(getKey())?"sysSearchDictLoader":"sysSearchCategoryDictLoader";
		}
		return (ISysSearchDictLoader) SpringBeanUtil.getBean(beanName);
	}

	public String getTemplatePropertyName() {
		if (this.templatePropertyName == null) {
			templatePropertyName = SysSearchPluginUtil.getExtensionTemplatePropertyName(this.extension);
		}
		return templatePropertyName;
	}
}
