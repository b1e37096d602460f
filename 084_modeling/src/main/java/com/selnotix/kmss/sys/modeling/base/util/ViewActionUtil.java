/*
 * Fills request attributes for a modeling view page by looking up data from a module id: the
 * owning application id and flow flag, the model dictionary and name, the linked form template id,
 * and the tip operations as a list or a JSON array. The service beans are fetched by name from
 * Spring on first use and cached in static fields that every caller shares. The setters do not
 * depend on each other, so they can be called in any order. Most of them leave their attribute
 * unset when the lookup finds nothing, but the application-id setter throws when the id is blank
 * or the record is missing.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingAppListviewModelDictService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ViewActionUtil {

	private static IModelingAppModelService modelingAppModelService;

	private static ModelingAppListviewModelDictService modelingAppListviewModelDictService;

	private static ISysModelingOperationService sysModelingOperationService;

	private static SysFormDictTreeVarService sysFormDictVarTree;

	/**
	 * Looks the bean up by name on the first call and keeps it in the static field for later
	 * calls; the other three getters work the same way.
	 */
	public static IModelingAppModelService getModelingAppModelService() {
		if(modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");		
		}
		return modelingAppModelService;
	}
	
	public static ModelingAppListviewModelDictService getModelingAppListviewModelDictService() {
		if(modelingAppListviewModelDictService == null) {
			modelingAppListviewModelDictService = (ModelingAppListviewModelDictService) SpringBeanUtil.getBean("modelingAppListviewModelDictService");		
		}
		return modelingAppListviewModelDictService;
	}
	
	public static ISysModelingOperationService getSysModelingOperationService() {
		if(sysModelingOperationService == null) {
			sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil.getBean("sysModelingOperationService");		
		}
		return sysModelingOperationService;
	}
	
	public static SysFormDictTreeVarService getSysFormDictVarTree() {
		if(sysFormDictVarTree == null) {
			sysFormDictVarTree = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");		
		}
		return sysFormDictVarTree;
	}
	
	/**
	 * 根据模块ID获取所在应用ID
	 *
	 * @param fdModelId
	 * @throws Exception
	 *
	 */
	public static void setFdAppIdByFdModelId(HttpServletRequest request, String fdModelId) throws Exception {
		// An fdAppId request parameter takes precedence, so the model is loaded only when it is
		// absent; isFlow is set only on that path.
		String fdAppId = request.getParameter("fdAppId");
		if (StringUtil.isNotNull(fdAppId)) {
			request.setAttribute("fdAppId", fdAppId);
		} else {
			if (StringUtil.isNull(fdModelId)) {
				throw new IllegalArgumentException("fdModelId不可为空");
			}
			IBaseModel model = getModelingAppModelService()
					.findByPrimaryKey(fdModelId);
			if (model == null) {
				throw new NoRecordException();
			}
			// Assumes the model service returns a ModelingAppModel for this key; any other model
			// type would make the cast fail.
			ModelingAppModel appModel = (ModelingAppModel) model;
			request.setAttribute("isFlow", appModel.getFdEnableFlow());
			// A module with no application leaves fdAppId unset rather than raising an error.
			if (appModel.getFdApplication() != null) {
				request.setAttribute("fdAppId", appModel.getFdApplication().getFdId());
			}
		}
	}

	/**
	 * 根据模块Id 获取模块的字典数据及模块名称
	 *
	 * @param request
	 * @throws Exception
	 *
	 */
	public static void setModelDict(HttpServletRequest request, ModelingAppViewForm modelingAppViewForm)
			throws Exception {
		RequestContext requestInfo = new RequestContext();
		// The dictionary service reads its inputs from a RequestContext, so the module id and the
		// modelDictOnly flag are passed as parameters rather than as arguments.
		requestInfo.setParameter("fdAppModelId", modelingAppViewForm.getFdModelId());
		requestInfo.setParameter("modelDictOnly", "true");
		List<String> modelDictList = getModelingAppListviewModelDictService().getDataList(requestInfo);
		// Whenever the list is non-empty, it is expected to hold the dictionary at index 0 and the
		// module name at index 1.
		if (!ArrayUtil.isEmpty(modelDictList)) {
			request.setAttribute("modelDict", modelDictList.get(0));
			request.setAttribute("modelName", modelDictList.get(1));
		}
	}

	/**
	 * 根据模块Id 获取模块关联表单 id
	 * 
	 * @param request
	 * @throws Exception
	 */
	public static void setModelXformId(HttpServletRequest request, String modelMainId) throws Exception {
		// Looks up the form by the module's main id with the type "template", and exposes only the
		// form's id to the page.
		SysFormTemplate form = (SysFormTemplate)getSysFormDictVarTree().getFormByTempId(modelMainId, "template");
		if (form != null) {
			request.setAttribute("xformId", form.getFdId());
		}
	}

	/**
	 * 根据模块Id 获取模块的提示操作按钮信息
	 *
	 * @param request
	 * @param fdModelId
	 * @throws Exception
	 *
	 */
	public static void setModelOperation(HttpServletRequest request, String fdModelId) throws Exception {
		List<SysModelingOperation> modelOperationList = getSysModelingOperationService()
				.findTipsOperationByFdModelId(fdModelId);
		// The attribute is set only when there is at least one operation, so with none the page
		// sees no attribute at all.
		if (!ArrayUtil.isEmpty(modelOperationList)) {
			request.setAttribute("sysModelingOperationList", modelOperationList);
		}
	}

	/**
	 * 根据模块Id 获取模块的提示操作按钮信息，并以JSON的形式返回
	 *
	 * @param request
	 * @param fdModelId
	 * @throws Exception
	 *
	 */
	public static void setModelOperationJSON(HttpServletRequest request, String fdModelId) throws Exception {
		// Runs the same query as setModelOperation but copies four fields per operation into JSON;
		// for example, two operations give a two-element array of objects with fdId, fdDefType,
		// fdType and fdOperationScenario.
		List<SysModelingOperation> modelOperationList = getSysModelingOperationService()
				.findTipsOperationByFdModelId(fdModelId);
		if (!ArrayUtil.isEmpty(modelOperationList)) {
			JSONArray sysModelingOperationJson = new JSONArray();
			for (SysModelingOperation operation : modelOperationList) {
				JSONObject obj = new JSONObject();
				obj.put("fdId", operation.getFdId());
				obj.put("fdDefType", operation.getFdDefType());
				obj.put("fdType", operation.getFdType());
				obj.put("fdOperationScenario", operation.getFdOperationScenario());
				sysModelingOperationJson.add(obj);
			}
			request.setAttribute("sysModelingOperationJson", sysModelingOperationJson);
		}
	}
}
