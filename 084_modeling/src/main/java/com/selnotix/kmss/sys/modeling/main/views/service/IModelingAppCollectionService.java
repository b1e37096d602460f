/*
 * Declares the collection-view operations built on the list-view base service. They cover checking
 * whether the current user may open a collection view and turning its JSON configuration into a
 * list-view base object. They also derive operation buttons, displayed field names and attachment
 * columns, and resolve a thumbnail address for an attachment.
 */
package com.selnotix.kmss.sys.modeling.main.views.service;

import com.alibaba.fastjson.JSONArray;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppListviewBaseService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;

import java.util.List;
import java.util.Map;

public interface IModelingAppCollectionService extends IModelingAppListviewBaseService{
 
    public boolean isCollectionAuthEnabled(String listviewId) throws Exception;
	
	public ModelingAppListviewBase collectionToBase(ModelingAppCollectionView modelingAppCollectionView) throws Exception;
	
	public List<Map<String, String>> newBuildOperList(ModelingAppCollectionView modelingAppCollectionView) throws Exception;
	
	public String buildDisplay(ModelingAppListviewBase listviewBase) throws Exception;
	
	public JSONArray buildDisplayAttachment(ModelingAppCollectionView modelingAppCollectionView) throws Exception;
	
	/**
	 * 获取缩略图地址
	 * @param modelName
	 * @param fdId
	 * @param fdKey
	 */
	public String getAttImgUrl(String modelName, String fdId, String fdKey) throws Exception;
}
