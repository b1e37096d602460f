/*
 * Supplies the category or template tree for the search plugin picked by the request's modelName
 * and key parameters. getDataList resolves the plugin through SysSearchPluginUtil. If the plugin
 * names a template, the tree comes from a tree service bean chosen by the template class.
 * Otherwise the plugin's own category bean is called with the caller's request. With no plugin, or
 * with neither setting, the result is an empty list.
 */
package com.selnotix.kmss.sys.search.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.search.util.SysSearchPlugin;
import com.selnotix.kmss.sys.search.util.SysSearchPluginUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Collections;
import java.util.List;

public class SysSearchTemplateTree implements IXMLDataBean {

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		SysSearchPlugin plugin = getPlugin(requestInfo);
		// getDictPlugin returns null when modelName or key is empty or no extension matches, so
		// these cases give an empty tree rather than an error.
		if (plugin == null) {
			return Collections.emptyList();
		}

		// 如果指定了模板类，则加载模板类对应的分类
		if (plugin.templateIsNotNull()) {
			// The template setting takes priority, so a cateBean configured next to a templateName
			// is never consulted.
			return loadTemplateDict(plugin);
		} else if (plugin.cateBeanIsNotNull()) {
			IXMLDataBean cateBean = (IXMLDataBean) SpringBeanUtil
					.getBean(plugin.getCateBean());
			// The caller's request is passed through unchanged, so the category bean reads the
			// caller's own parameters.
			return cateBean.getDataList(requestInfo);
		}
		return Collections.emptyList();
	}

	private SysSearchPlugin getPlugin(RequestContext requestInfo) {
		String modelName = requestInfo.getParameter("modelName");
		String key = requestInfo.getParameter("key");
		return SysSearchPluginUtil.getDictPlugin(modelName, key);
	}

	/**
	 * 加载模板
	 * @param plugin
	 * @return
	 * @throws Exception
	 */
	private List<?> loadTemplateDict(SysSearchPlugin plugin) throws Exception {
		// A fresh context is built, so none of the caller's parameters reach the tree service,
		// only those set below.
		RequestContext requestInfo = new RequestContext();
		Class<?> templateClass = plugin.getTemplateClass();
		String beanName = null;
		String templateName = plugin.getTemplateName();
		// Simple-category templates get only authType and modelName; all other templates also get
		// showType, getTemplate and the plugin key as extendPara.
		if (ISysSimpleCategoryModel.class.isAssignableFrom(templateClass)) {
			beanName = "sysSimpleCategoryTreeService";
			requestInfo.setParameter("authType", "00");
			requestInfo.setParameter("modelName", templateName);
		} else {
			beanName = "sysCategoryTreeService";
			requestInfo.setParameter("showType", "0");
			requestInfo.setParameter("authType", "00");
			requestInfo.setParameter("modelName", templateName);
			requestInfo.setParameter("getTemplate", "1");
			requestInfo.setParameter("extendPara", plugin.getKey());
		}
		IXMLDataBean cateBean = (IXMLDataBean)SpringBeanUtil.getBean(beanName);
		return cateBean.getDataList(requestInfo);
	}

}
