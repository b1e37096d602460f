/*
 * Service for audit note types. It lists them as model objects and returns them as fastjson arrays
 * at several scopes, optionally narrowed by model name and key. It also bundles them with setting
 * info into one JSON object and maps a node type value to its display text.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteType;

import java.util.List;

public interface ILbpmAuditNoteTypeService extends IBaseService {
	
	public List<LbpmAuditNoteType> findAuditNoteTypeList() throws Exception;
	
	public JSONArray queryAuditNodeType() throws Exception;
	
	public JSONObject querySettingInfoAndAuditNodeType() throws Exception;
	
	public JSONArray queryAllAuditNodeType() throws Exception;
	
	public JSONArray queryAllAuditNodeType(String modelName,String fdKey) throws Exception;
	/**
	 * 获取节点类型名称
	 * @param nodeValue
	 * @return
	 * @throws Exception
	 */
	public String getNodeTypeTextByVal(String nodeValue) throws Exception ;
}
