/*
 * Category service contract; getParents returns a json-simple JSONArray for one category id.
 */
package com.selnotix.kmss.sys.unit.service;

import com.selnotix.kmss.common.service.IBaseService;

import org.json.simple.JSONArray;

/**
 * 往来单位分类表 服务类
 * 
 */
public interface IKmImissiveUnitCategoryService extends IBaseService {

	/**
	 * Uses org.json.simple, unlike the net.sf.json types used by the unit service.
	 */
	public JSONArray getParents(String categoryId) throws Exception;

}
