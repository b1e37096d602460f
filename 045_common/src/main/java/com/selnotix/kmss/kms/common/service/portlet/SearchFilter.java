/*
 * Holds the search parameters of one request, read once in the constructor and exposed through
 * getters and setters. queryString is URL-decoded as UTF-8 and every other value is stored exactly
 * as received, null when the parameter is absent. filterFields is never read from the request and
 * is set only through its setter. facetFields falls back to "modelName" the first time it is read
 * while unset.
 */
package com.selnotix.kmss.kms.common.service.portlet;

import com.selnotix.kmss.common.actions.RequestContext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SearchFilter {
	String queryString;
	String filterFields;
	String filterString;
	String modelFilter;
	String categoryFilter;

	String facetFilterModel;
	String facetFilterCates;

	String facetFields;

	String searchScopeId;
	String pageno;
	String rowsize;

	public SearchFilter(RequestContext requestInfo) {
		String queryString = requestInfo.getParameter("queryString");
		try {
			// URL decoding turns "+" into a space and percent escapes into characters, e.g.
			// "a+b%2Cc" becomes "a b,c".
			this.queryString = URLDecoder.decode(queryString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		filterString = requestInfo.getParameter("filterString");
		modelFilter = requestInfo.getParameter("modelFilter");
		categoryFilter = requestInfo.getParameter("categoryFilter");
		facetFilterModel = requestInfo.getParameter("facetFilterModel");
		facetFilterCates = requestInfo.getParameter("facetFilterCates");
		facetFields = requestInfo.getParameter("facetFields");
		searchScopeId = requestInfo.getParameter("searchScopeId");
		// Paging values stay as strings; parsing them into numbers is left to the caller.
		pageno = requestInfo.getParameter("pageno");
		rowsize = requestInfo.getParameter("rowsize");
	}

	public String getQueryString() {
		return queryString;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getFilterFields() {
		return filterFields;
	}

	public void setFilterFields(String filterFields) {
		this.filterFields = filterFields;
	}

	public String getFilterString() {
		return filterString;
	}

	public void setFilterString(String filterString) {
		this.filterString = filterString;
	}

	public String getModelFilter() {
		return modelFilter;
	}

	public void setModelFilter(String modelFilter) {
		this.modelFilter = modelFilter;
	}

	public String getCategoryFilter() {
		return categoryFilter;
	}

	public void setCategoryFilter(String categoryFilter) {
		this.categoryFilter = categoryFilter;
	}

	public String getFacetFilterModel() {
		return facetFilterModel;
	}

	public void setFacetFilterModel(String facetFilterModel) {
		this.facetFilterModel = facetFilterModel;
	}

	public String getFacetFilterCates() {
		return facetFilterCates;
	}

	public void setFacetFilterCates(String facetFilterCates) {
		this.facetFilterCates = facetFilterCates;
	}

	public String getFacetFields() {
		// The default is written into the field, so later reads keep "modelName" until the setter
		// replaces it.
		if (facetFields == null){
			facetFields = "modelName";
		}
		return facetFields;
	}

	public void setFacetFields(String facetFields) {
		this.facetFields = facetFields;
	}

	public String getSearchScopeId() {
		return searchScopeId;
	}

	public void setSearchScopeId(String searchScopeId) {
		this.searchScopeId = searchScopeId;
	}

	public String getPageno() {
		return pageno;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}

	public String getRowsize() {
		return rowsize;
	}

	public void setRowsize(String rowsize) {
		this.rowsize = rowsize;
	}

}
