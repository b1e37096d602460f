/*
 * Service contract for attention records that extends the extend-data service with four lookups.
 * They return the attention persons for a creator and a document model as a list of strings, build
 * the tree JSON that displays attention persons from a request, build a map of string lists from a
 * scope value and its type, and load category parent data into a JSON object the caller supplies.
 */
package com.selnotix.kmss.sys.lbpmext.attention.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ILbpmExtAttentionService extends IExtendDataService {
 /**
  * 获得需要关注的全部人员
  * @param creator
  * @param modelObj
  */
 public List<String> getAttentionPersons(SysOrgElement creator,IBaseModel modelObj) throws Exception;
 /**
  * 获取关注人的展现tree json
  */
 public JSONArray getDataJSON(RequestContext requestContext) throws Exception;
 /**
  * 获取范围的map
  * @param scopeValue 范围的值
  * @param scopeType 范围的类型
  */

 public Map<String,List<String>> getCategoryMap(String scopeValue,String scopeType) throws Exception;

 /**
  * 加载分类的父节点信息到传入的JSON中
  */
 public void loadCategoryParent(RequestContext requestContext, JSONObject dataJson) throws Exception;
}
