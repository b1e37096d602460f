/*
 * Contract for keyword search over categories, driven by request parameters.
 */
package com.selnotix.kmss.sys.category.mobile;

import com.selnotix.kmss.common.actions.RequestContext;

import java.util.List;

public interface IMobileCategoryService {
	public List searchList(RequestContext xmlContext) throws Exception;
}
