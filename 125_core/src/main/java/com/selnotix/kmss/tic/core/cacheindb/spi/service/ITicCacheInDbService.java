/*
 * Service contract for interface data cached in the database: it reads cached JSON by conditions
 * UUID and method id, adds table data, runs a relation template, and refreshes a stored parameter.
 */
package com.selnotix.kmss.tic.core.cacheindb.spi.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.sys.xform.base.service.controls.relation.RelationParamsTemplate;
import com.selnotix.kmss.tic.core.cacheindb.spi.model.TicCacheParameter;

/**
 * 缓存接口数据
 * 
 *
 */
public interface ITicCacheInDbService {

	/**
	 * 获取缓存的数据
	 *
	 * @param conditionsUuid 条件Uuid
	 * @param methodId 方法Id
	 * @return json数据
	 * @throws Exception
	 */
	String getJsonDataStr(String conditionsUuid, String methodId) throws Exception;

	/**
	 * Takes fastjson's JSONObject, not the json-simple type that Util uses.
	 */
	boolean addInDbTable(JSONObject demoJson) throws Exception;

	String execute(RelationParamsTemplate demoTemplate) throws Exception;

	void doTaskUpdate(TicCacheParameter ticCacheParameter);
}
