/*
 * Names of the request parameters used by the search layer, plus the delimiters that split their
 * multi-valued contents.
 */
package com.selnotix.kmss.third.ftsearch.searcher;

public interface Consts {
	public final static String Param_QueryStrings = "queryString";
	public final static String Param_QueryFields = "searchFields";
	public final static String Param_FilterStrings = "filterString";
	public final static String Param_FilterFields = "filterFields";
	public final static String Param_SearchMethod = "searchMethod";
	
	/**
	 * These values match the method names of FacetSearchService.
	 */
	public final static String Param_OpenRootFacet = "openRootFacet";
	public final static String Param_FacetSearch = "facetSearch";
	public final static String Param_FullTextSearch = "fullTextSearch";
	public final static String Param_ListFacetItems = "listFacetItems";
	public final static String Param_Search = "search";
	
	public final static String Param_FacetSchema = "facetSchema";
	public final static String Param_MainFacetValue = "mainFacetValue";
	public final static String Param_FacetFields = "facetFields";
	public final static String Param_FacetItems = "facetItems";

	public final static String ParamField_Dilimiter = ";";
	/**
	 * Written as a regular expression (an escaped pipe) for String.split: "a|b" splits into a and
	 * b, whereas an unescaped pipe would split between every character.
	 */
	public final static String ParamItem_Dilimiter = "\\|";
	public final static String ParamValue_Dilimiter = ",";
	
}
