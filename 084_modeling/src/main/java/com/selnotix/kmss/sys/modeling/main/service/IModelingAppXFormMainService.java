/*
 * Declares request-driven operations for form relations: reading relation and filling
 * configurations, running queries, resolving model parent ids, searching nodes and reading mobile
 * navigation info. Every method takes the raw HttpServletRequest. Return types mix two JSON
 * libraries, fastjson for getMobileNavInfo and getFillingRelation and net.sf.json for the rest, so
 * callers must handle the matching type.
 */
package com.selnotix.kmss.sys.modeling.main.service;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingAppXFormMainService extends IBaseService {
	public JSONObject getRelationConfig(HttpServletRequest request)  throws Exception;

	public JSONObject getRelationFillingConfig(HttpServletRequest request) throws Exception;

	public JSONObject executeQuery(HttpServletRequest request) throws Exception;

	public JSONObject getModelParentIds(HttpServletRequest request) throws Exception;
	
	public JSONObject searchNodes(HttpServletRequest request) throws Exception;

	public com.alibaba.fastjson.JSONObject getMobileNavInfo(HttpServletRequest request) throws Exception;

	public JSONArray getFillingRelation(HttpServletRequest request) throws Exception;

	public net.sf.json.JSONArray executeQueryFilling(HttpServletRequest request) throws Exception;

	public JSONObject executeQueryFillingByRelationId(HttpServletRequest request) throws Exception;
}
