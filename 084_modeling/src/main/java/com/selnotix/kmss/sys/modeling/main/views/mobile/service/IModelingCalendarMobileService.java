/*
 * Service contract for mobile calendar views, extending the modeling business service with
 * navigation and URL methods whose signatures match the collection list service.
 */
package com.selnotix.kmss.sys.modeling.main.views.mobile.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingCalendar;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingBusinessService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingCalendarMobileService extends IModelingBusinessService {
	JSONObject getMobileNavInfo(String modelName, String modelType, String docSubject, String modelId,
			String fdOpenScope) throws Exception;

	/**
	 * Takes a ModelingCalendar rather than a collection view, but returns the same
	 * ModelingAppListviewBase type.
	 */
	ModelingAppListviewBase collectionToBase(ModelingCalendar calendar) throws Exception;

	Boolean isDirectThrouth(String fdId) throws Exception;

	String getThrouthUrl(String fdId, List<IBaseModel> list, HttpServletRequest request) throws Exception;
}
