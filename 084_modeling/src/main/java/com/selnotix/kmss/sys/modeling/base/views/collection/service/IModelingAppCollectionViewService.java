/*
 * Declares the service for collection views belonging to a modeling app, covering lookups by model
 * or by application, bulk deletion when an application or model is removed, and a check of which
 * kinds of list view a model already has. It also covers the dynamic input parameters of one view
 * and the id/name listings of list views and business views that selectors use.
 */
package com.selnotix.kmss.sys.modeling.base.views.collection.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface IModelingAppCollectionViewService extends IBaseService {
	JSONObject checkNewListView(String fdModelId) throws Exception;

	List<String> getIncParams(RequestContext requestInfo) throws Exception;

	void deleteByApplication(String fdAppId) throws Exception;

	void deleteByAppModel(ModelingAppModel appModel) throws Exception;

	List<ModelingAppCollectionView> findByModelId(String fdModelId)
			throws Exception;

	List<ModelingAppCollectionView> findByAppId(String fdAppId)
			throws Exception;

	JSONArray getListViewDataByModelId(String fdModelId, String isMobile)
			throws Exception;

	/**
	 * 获取模型下的业务视图（fdId、fdName、fdMobile、fdIsNew）
	 */
	public List getBizView(String modelMainId)
			throws Exception;

	ModelingAppCollectionView findOneByModelId(String fdId) throws Exception;

}
