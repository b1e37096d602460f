/*
 * Declares portlet configuration handling. It registers all portlets or one of them with an int
 * result, finds configs by app or model, and removes them per application, model or id, with a
 * copy operation for views.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;

import java.util.List;

public interface IModelingPortletCfgService extends IExtendDataService {

	int registerAllPortlet() throws Exception;

	int registerPortlet(String id) throws Exception;

	List<ModelingPortletCfg> findByAppId(String fdAppId) throws Exception;

	List<ModelingPortletCfg> findByAppModelId(String appModelId) throws Exception;

	void deleteByApplication(ModelingApplication app) throws Exception;

	void deleteByAppModel(ModelingAppModel models) throws Exception;

	String goMore(String keywords) throws Exception;

	/**
	 * deleteAndClear comes in a single-id form and an id-array form.
	 */
	void deleteAndClear(String id) throws Exception;

	void deleteAndClear(String[] ids) throws Exception;
	
	void copyView(String[] ids) throws Exception;

	/**
	 * Returns an int, as registerPortlet does.
	 */
	int removePortlet(String id) throws Exception;
}
