/*
 * Builds the tree used to pick a template for a list view by delegating to a shared category tree
 * bean. The template class is fixed to ModelingAppModel. Whether that class implements the
 * simple-category interface decides which tree service bean is used and which request parameters
 * it gets. The incoming request is ignored, and a fresh request context is built for the delegate.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

/**
 * 列表视图选择模板树
 * 
 */
public class ModelingAppListviewTemplateTree implements IXMLDataBean {

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		return loadTemplateDict();
	}

	/**
	 * 读取字典
	 * 
	 * @return
	 * @throws Exception
	 */
	private List<?> loadTemplateDict() throws Exception {
		// A new context is used, so nothing from the caller's request reaches the tree service.
		RequestContext requestInfo = new RequestContext();
		Class<?> templateClass = ModelingAppModel.class;
		String beanName = null;
		String templateName = templateClass.getName();
		// 分类和模板均为同一模型的情形
		if (ISysSimpleCategoryModel.class.isAssignableFrom(templateClass)) {
			beanName = "sysSimpleCategoryTreeService";
			requestInfo.setParameter("authType", "00");
			requestInfo.setParameter("modelName", templateName);
		} else {
			// 分类及模板为多模型的情形
			beanName = "sysCategoryTreeService";
			requestInfo.setParameter("showType", "0");
			requestInfo.setParameter("authType", "00");
			requestInfo.setParameter("modelName", templateName);
			requestInfo.setParameter("getTemplate", "1");
		}
		// The bean name must match a bean registered in the Spring context, or the lookup fails.
		IXMLDataBean cateBean = (IXMLDataBean) SpringBeanUtil.getBean(beanName);
		return cateBean.getDataList(requestInfo);
	}
}
