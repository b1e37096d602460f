/*
 * Carries what one relation search needs: the foreign module searched, the chosen conditions, the
 * request, and paging. The three-argument constructor fills paging from the request's pageno and
 * rowsize parameters. The no-argument constructor plus setters leaves paging at the field
 * defaults. Instances are the argument of ISearchExternalData.getDataList.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.relation.model.SysRelationCondition;
import com.selnotix.kmss.sys.relation.model.SysRelationForeignModule;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

public class SearchCondition {

	public SearchCondition() {
	}

	/**
	 * requestContext must be non-null here, since both paging parameters are read from it before
	 * anything else can set them.
	 */
	public SearchCondition(SysRelationForeignModule foreignModule,
			List<SysRelationCondition> conditions, RequestContext requestContext) {
		this.foreignModule = foreignModule;
		this.conditions = conditions;
		this.requestContext = requestContext;
		String s_pageno = requestContext.getParameter("pageno");
		String s_rowsize = requestContext.getParameter("rowsize");
		// When StringUtil.isNull holds for a parameter it falls back to page 1 or 10 rows;
		// non-numeric text throws NumberFormatException. For example, pageno=3 with no rowsize
		// gives page 3 with 10 rows.
		pageno = StringUtil.isNull(s_pageno) ? 1 : Integer.parseInt(s_pageno);
		rowsize = StringUtil.isNull(s_rowsize) ? 10 : Integer
				.parseInt(s_rowsize);
	}

	protected SysRelationForeignModule foreignModule = null;
	protected List<SysRelationCondition> conditions = null;
	protected RequestContext requestContext = null;
	/**
	 * These defaults match the constructor's fallbacks, so both ways of building an instance start
	 * at page 1 with 10 rows.
	 */
	protected Integer pageno = 1;
	protected Integer rowsize = 10;

	public SysRelationForeignModule getForeignModule() {
		return foreignModule;
	}

	public void setForeignModule(SysRelationForeignModule foreignModule) {
		this.foreignModule = foreignModule;
	}

	public List<SysRelationCondition> getConditions() {
		return conditions;
	}

	public void setConditions(List<SysRelationCondition> conditions) {
		this.conditions = conditions;
	}

	public RequestContext getRequestContext() {
		return requestContext;
	}

	public void setRequestContext(RequestContext requestContext) {
		this.requestContext = requestContext;
	}

	public Integer getPageno() {
		return pageno;
	}

	public void setPageno(Integer pageno) {
		this.pageno = pageno;
	}

	public Integer getRowsize() {
		return rowsize;
	}

	public void setRowsize(Integer rowsize) {
		this.rowsize = rowsize;
	}

}
