/*
 * Base contract for list views, extended by IModelingAppListviewService. Besides finding and
 * deleting views by application, model or operation id, it exposes a Hibernate Query built from an
 * HQLInfo. It also has the same pair of checkDelete overloads as IBaseCheckDeteleService.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListviewBase;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

public interface IModelingAppListviewBaseService extends IBaseService {

	JSONArray getFormTemplateLangInfo(String id);

	/**
	 * Returns an org.hibernate Query rather than results, so the caller sets any parameters and
	 * runs it.
	 */
	Query createHbmQuery(HQLInfo hqlInfo) throws Exception;

	List<ModelingAppListviewBase> findByAppId(String fdAppId) throws Exception;

	void deleteOprsByOprId(String oprId) throws Exception;

	void deleteByAppModel(ModelingAppModel appModel) throws Exception;

	void deleteByApplication(String applicationId) throws Exception;

	public List<String> getDataList(RequestContext requestInfo) throws Exception;

	/**
	 * The array overload returns one JSONArray for all ids; the model overload below returns a
	 * single JSONObject.
	 */
	JSONArray checkDelete(String[] ids) throws Exception;

	JSONObject checkDelete(IBaseModel appModel) throws Exception;

	boolean isAuthEnabled(String id) throws Exception;

	List<String> existListViewId(String fdId) throws Exception;

	List<ModelingAppListviewBase> findByModelId(String fdModelId) throws Exception;

}
