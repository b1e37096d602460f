/*
 * Service contract for mobile collection list views. It extends the base service with methods that
 * return JSON navigation info, image and URL strings, include parameters and an auth flag, and one
 * that converts a collection view into a ModelingAppListviewBase. Every method may throw a checked
 * Exception.
 */
package com.selnotix.kmss.sys.modeling.main.views.mobile.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingAppMobileCollectionLvService extends IBaseService {

	boolean isAuthEnabled(String appId) throws Exception;

	JSONObject getMobileNavInfo(String modelName, String modelType, String docSubject, String modelId,
			String fdOpenScope) throws Exception;

	/**
	 * Returns a ModelingAppListviewBase, the same type the calendar service's conversion returns.
	 */
	ModelingAppListviewBase collectionToBase(ModelingAppCollectionView collectionView) throws Exception;

	String getAttImgUrl(String modelName, String modelId, String imgName) throws Exception;

	Boolean isDirectThrouth(String fdId) throws Exception;

	/**
	 * Builds the URL string from the fd id, a list of models and the current HTTP request.
	 */
	String getThrouthUrl(String fdId, List<IBaseModel> list, HttpServletRequest request) throws Exception;

	List<String> getIncParams(RequestContext requestContext) throws Exception;
}
