/*
 * Answers an outside system's search request. result reads paging from the request, lets the
 * subclass's changeSearchPageHQLInfo narrow the same HQLInfo, asks the service for that page, and
 * has buildResultList turn the rows into objects that are written as a UTF-8 JSON array straight
 * to the response.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.BaseSearchAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

/**
 * 外部系统查询入口: result pages the module's records that changeSearchPageHQLInfo selects and
 * writes what buildResultList makes of them as a JSON array.
 */
public abstract class KmsOuterSearchAction extends BaseSearchAction {

	/**
	 * pageno defaults to 1 and rowsize to 10. A non-numeric value throws NumberFormatException.
	 */
	@Override
	public ActionForward result(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String s_pageno = request.getParameter("pageno");
		String s_rowsize = request.getParameter("rowsize");
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setPageNo(StringUtil.isNotNull(s_pageno) ? Integer.parseInt(s_pageno) : 1);
		hqlInfo.setRowSize(StringUtil.isNotNull(s_rowsize) ? Integer.parseInt(s_rowsize) : 10);
		// Runs after paging is set, so the subclass changes the query on the same HQLInfo and can
		// also change page number or size.
		changeSearchPageHQLInfo(request, hqlInfo);
		Page page = getServiceImp(request).findPage(hqlInfo);
		// JSONArray.fromObject serialises whatever buildResultList returns, so those objects
		// decide the JSON field names.
		JSONArray jsonArray = JSONArray.fromObject(buildResultList(request, page.getList()));
		// Set before getWriter, because a writer already obtained keeps the earlier encoding.
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(jsonArray.toString());
		// The body is already written, so no forward is returned.
		return null;
	}

	/**
	 * 将查询结果转换为返回给外部系统的对象列表
	 */
	protected abstract List<?> buildResultList(HttpServletRequest request, List<?> results)
			throws Exception;
}
