/*
 * Declares object relation mappings between application models. It finds relations where a model
 * is on the main or passive side, deletes them per model or app, and saves or deletes them from a
 * request context. Other reads return related data, widget configs and mobile navigation info for
 * a record. Most results are net.sf.json types, but getMobileNavInfo returns a fastjson
 * JSONObject.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ISysModelingRelationService extends IExtendDataService {

	/**
	 * This and the next method each return the relations of one model, split by the side the model
	 * is on.
	 */
	List<SysModelingRelation> findByModelMain(ModelingAppModel model) throws Exception;

	List<SysModelingRelation> findByModelPassive(ModelingAppModel model) throws Exception;

	void deleteAllModelRelation(String modelId) throws Exception;

    void deleteAllAppRelation(String appId) throws Exception;

	/**
	 * 获取模型的关系数据(表格-树形结构)
	 *
	 * @param context {"modelId":"xxxxxxxxx","appId":"xxxxxxxxx"}
	 */
	Map<String, Object> getRelationData4Tree(RequestContext context) throws Exception;

	/**
	 * 查询当前模块下被关联的应用的数据
	 */
	JSONObject listModelRelation(final String modelId) throws Exception;

	/**
	 * Takes no arguments, unlike listModelRelation.
	 */
	JSONObject listMainRelation() throws Exception;

	/**
	 * 保存对象关系映射
	 *
	 * @param context
	 *            请求信息
	 * @return
	 */
	JSONObject saveRelation(RequestContext context) throws Exception;

	/**
	 * 删除对象关系映射
	 *
	 * @param context
	 *            请求信息
	 * @return
	 */
	JSONObject deleteRelation(RequestContext context) throws Exception;

	/**
	 * 查询组件的关联对象关系映射信息
	 *
	 * @param widgetId
	 * @param modelId
	 * @return
	 */
	List<SysModelingRelation> listRelation(String widgetId, String modelId) throws Exception;

	/**
	 * 获取关联数据
	 *
	 * @param fdId
	 *            当前数据的ID
	 * @return
	 */
	JSONObject getRelationData(String fdId, String relationId, HttpServletRequest request) throws Exception;

	/**
	 * 获取对象关补映射关系
	 *
	 * @param widgetId
	 * @return
	 */
	JSONObject getRelationMap(final String widgetId) throws Exception;

	/**
	 * 列表页是否能设置对象关联
	 *
	 * @param widgetId
	 * @param fdId
	 * @return
	 */
	boolean canCreateRelation(String widgetId, String fdId) throws Exception;

	/**
	 * 获取Quarz定时任务的行为组件信息
	 *
	 * @return
	 */
	JSONObject getRelationWidgets(String widgetId, String fdId) throws Exception;

	/**
	 * 获取单个组件的配置信息
	 *
	 * @param fdId
	 * @return
	 */
	SysModelingRelation getRelation(String fdId, String modelId) throws Exception;
	
	/**
	 * 获取移动布局页面的跳转配置信息
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public JSONObject getRelationConfig(String fdId, String isTemplate) throws Exception;

	/**
	 * Takes the same arguments as getRelationConfig, with isTemplate again a String.
	 */
	JSONObject getRelationFillingConfig(String fdId, String isTemplate) throws Exception;
	
	public com.alibaba.fastjson.JSONObject getMobileNavInfo(String fdId,
			 String relationId,  HttpServletRequest request)throws Exception;

	/**
	 * Takes a record id, a widget id and the template flag string, and returns the matching
	 * relations as a list.
	 */
	List<SysModelingRelation> getSysModelingRelations(String fdId, String fdWidgetId, String isTemplate) throws Exception;

	/**
	 * The plural form returns a JSONArray and the single form returns one JSONObject, both from
	 * the same id, relation id and request.
	 */
	JSONArray getRelationDataFilling(String id, String relationId, HttpServletRequest request) throws Exception;

	JSONObject getSingleRelationDataFilling(String id, String relationId, HttpServletRequest request) throws Exception;

}
