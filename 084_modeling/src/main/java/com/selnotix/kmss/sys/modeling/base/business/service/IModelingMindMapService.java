package com.selnotix.kmss.sys.modeling.base.business.service;

import net.sf.json.JSONArray;

/**
 * Mind map views; views come back per model id as JSON.
 */
public interface IModelingMindMapService extends IModelingBusinessService {

	/**
	 * 根据模型ID获取视图的JSONArray数组
	 * 
	 * @param fdModelId
	 * @return
	 * @throws Exception
	 */
	public JSONArray getViewsByModel(String fdModelId) throws Exception;

	/**
	 * 复制思维导图
	 * 
	 * @throws Exception
	 */
	public void copyDoc(String[] ids) throws Exception;

}
