/*
 * Declares the subordinate data operations: loading a form for a record, paging and fetching data
 * from a request context, an authorization check, and a free-form handler given the response.
 */
package com.selnotix.kmss.sys.subordinate.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletResponse;

public interface ISysSubordinateService extends IBaseService {

	public IExtendForm findByModelId(RequestContext request) throws Exception;

	public Page findPage(RequestContext request, HQLInfo hqlInfo)
			throws Exception;

	public Object findData(RequestContext request) throws Exception;

	/**
	 * 通过id判断是否有查询权限（下属权限检查）
	 * 
	 * @param modelId
	 *            模块ID
	 * @param modelName
	 *            模块类型
	 * @return
	 * @throws Exception
	 */
	public boolean checkAuth(String modelId, String modelName, String type)
			throws Exception;

	/**
	 * Returns nothing and is given the raw response, so an implementation writes its own output
	 * there.
	 */
	public void other(RequestContext request, HttpServletResponse response)
			throws Exception;
}
