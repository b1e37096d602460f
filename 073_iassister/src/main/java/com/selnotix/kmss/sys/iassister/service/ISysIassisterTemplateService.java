/*
 * Template service contract. It fetches the templates for a model record identified by entry id,
 * model name and record id. It runs rules from a map of string parameters plus the current HTTP
 * request, returning a JSON array. It also builds template information from a model JSON object.
 */
package com.selnotix.kmss.sys.iassister.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseCoreInnerService;
import com.selnotix.kmss.sys.iassister.model.SysIassisterTemplate;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface ISysIassisterTemplateService extends IBaseCoreInnerService {

	/**
	 * 获取模板信息
	 */
	public List<SysIassisterTemplate> getTemplateInfoByModel(String entryId, String fdModelName, String fdId) throws Exception;
	
	/**
	 * 执行规则
	 */
	public JSONArray  execRule(Map<String, String> map, HttpServletRequest request) throws Exception;
	
	/**
	 * 获取模板信息
	 */
	public JSONObject  getTemplateInfo (JSONObject modelJson) throws Exception;

}
