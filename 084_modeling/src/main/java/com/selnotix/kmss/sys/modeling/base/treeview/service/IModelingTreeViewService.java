/*
 * Tree view service that adds two operations: listing a module's tree views as JSON and copying
 * tree views by id.
 */
package com.selnotix.kmss.sys.modeling.base.treeview.service;

import com.selnotix.kmss.sys.modeling.base.business.service.IModelingBusinessService;

import net.sf.json.JSONArray;

public interface IModelingTreeViewService  extends IModelingBusinessService {

	/**
	 * 根据模块id，获取所有树形列表
	 * @param modelId
	 */
	JSONArray getViewsByModel(String modelId) throws Exception;

	/**
	 * 拷贝树形视图
	 * @param fdIds 拷贝的模型id
	 */
	void copyDoc(String[] fdIds) throws Exception;
}
