/*
 * Lets a module restrict a category query by changing the given HQLInfo for a request.
 */
package com.selnotix.kmss.sys.category.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;

/**
 * 分类权限过滤
 * 
 */
public interface ISysCategoryAuthFilter {
	public void hqlFilter(RequestContext request, HQLInfo hqlInfo)
			throws Exception;
}
