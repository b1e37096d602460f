/*
 * Hook run before a document changes category; implementations get the main model, a category
 * model and the request context, and any exception goes to the caller.
 */
package com.selnotix.kmss.sys.simplecategory.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 文档转移分类之前的处理（如扩展属性随分类变化）
 */
public interface ISysSimpleCategoryBeforeChangeService {

	public void updateBeforeCategoryChange(IBaseModel mainModel, IBaseModel cateModel,
			RequestContext requestContext) throws Exception;
}
