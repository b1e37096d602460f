/*
 * Contract for flow records of a modeling application, extending IBaseService. It saves reader and
 * editor settings and looks up ids, forms and LBPM process definitions. It also deletes the core
 * data tied to a model or an application, copies flows, and serves request-driven queries that
 * return net.sf JSONObjects.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

public interface IModelingAppFlowService extends IBaseService {

	/**
	 * The flow is picked by id, and the reader and editor settings arrive as strings together with
	 * a name.
	 */
	void saveFlowAuth(String id, String autoAuthReader,
			String autoAuthEditor, String fdName) throws Exception;

	public List<String> findIdByReader(String id) throws Exception;

	public List<String> findIdByEditor(String id) throws Exception;

	public SysFormTemplate getFormByModelId(String fdModelId) throws Exception;

	public void deleteCoreModels(ModelingAppModel fdModel) throws Exception;

	public void deleteCoreApp(ModelingApplication modelingApplication)
			throws Exception;
	/**
	 * Unlike findFlows below, this request-based method declares no checked exception, so
	 * implementations must handle failures themselves.
	 */
	public JSONObject getOperaInfo(HttpServletRequest request);
	
	JSONObject findFlows(HttpServletRequest request) throws Exception;
	public boolean isAuthEnabled(ModelingAppFlow modelingAppFlow)
			throws Exception;
	/**
	 * Takes a string id and returns the LBPM engine's process definition model directly.
	 */
	public LbpmProcessDefinition findLbpmProcessDefinition(String fdId)
			throws Exception;
	/**
	 * 复制流程命名：副本+复制流程名称
	 * @param fdIds：id数组
	 * @param requestContext
	 */
	public void copyFlow(String[] fdIds, RequestContext requestContext) throws Exception;

	/**
	 * Takes an HQLInfo alongside the model id, so callers can pass extra query settings to the
	 * lookup.
	 */
	public List<ModelingAppFlow> getListByModelId(String fdModelId, HQLInfo hqlInfo) throws Exception;
	
	/**
	 * Filters by a type string whose accepted values are not fixed by this interface.
	 */
	public List<ModelingAppFlow> getAllFlow(String type) throws Exception;

	public ModelingAppFlow getOneFlow(String id) throws Exception;
}
