/*
 * Reports forward dependencies of an application or form on in-system main data that points to
 * forms. Inverse checks always return an empty set. For type "app", it lists the application's
 * form ids and calls checkRelated again with "appToModel" for each form, flattening the
 * application into its forms. For form types, it exports the form template's main data and adds a
 * "系统内数据" record for each MAINDATAINSYSTEM entry whose table id resolves to a known form.
 * Exceptions are logged per call.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.relation;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.SysMainDataHandler;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 	应用/表单之间的依赖导入/导出判断
 *	反向关联不做检查
 */
public class ModelingAppModelRelationHandler implements IModelingRelationHandler {

	private static Log logger = LogFactory.getLog(ModelingAppModelRelationHandler.class);

	/**
	 * Used to list an application's forms, to load a form's template, and to map a data table id
	 * back to a form.
	 */
	private IModelingAppModelService modelingAppModelService;

	public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
		this.modelingAppModelService = modelingAppModelService;
	}

	/**
	 * 	检查应用/表单之间的关联关系
	 * 			- 规则(正向关联), 解析表单中的系统内数据
	 * 			  应用按其下的表单展平
	 * 	 @param fdId 模块ID
	 * 	 @param inverse 是否反向关联
	 *   @param type
	 *   	- app			按应用检查
	 *   	- appModel		按表单检查
	 *   	- appToModel	应用展平到表单检查
	 *
	 *	@return 可能有关联的实体
	 */
	@Override
    public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse, String type) {
		Set<ModelingDependBo> bos = new HashSet<ModelingDependBo>();
		// [1].应用/表单 -> 系统内数据(正向关联)
		try {
			// When checkMainDataRelated throws, nothing is added, and the empty set is returned.
			bos.addAll(checkMainDataRelated(fdId, inverse, type));
		} catch (Exception e) {
			logger.error("检查应用/表单的关联关系是否与其他应用/表单进行了关联", e);
		}
		return bos;
	}

	/**
	 * 	[1].应用/表单 -> 系统内数据
	 *
	 * 	@param fdId 模块ID
	 */
	private Set<ModelingDependBo> checkMainDataRelated(String fdId, boolean inverse, String type) throws Exception {
		Set<ModelingDependBo> bos = new HashSet<ModelingDependBo>();
		// 反向关联不做检查
		if (inverse) {
			return bos;
		}
		if ("app".equals(type)) {
			HQLInfo selectInfo = new HQLInfo();
			selectInfo.setSelectBlock("modelingAppModel.fdId");
			selectInfo.setWhereBlock("modelingAppModel.fdApplication.fdId = :fdAppId");
			selectInfo.setParameter("fdAppId", fdId);
			// The select block picks only fdId, so the list holds form id strings.
			List<String> modelList = modelingAppModelService.findList(selectInfo);
			String sFdId;
			for (int i = 0; i < modelList.size(); i++) {
				sFdId = modelList.get(i);
				// The recursion goes through the public checkRelated, so a failure in one form is
				// caught and logged there while the other forms still contribute.
				bos.addAll(checkRelated(sFdId, inverse, "appToModel"));
			}
			return bos;
		} else if ("appModel".equals(type) || "appToModel".equals(type)) {
			// "appModel" and "appToModel" share this path and differ only in the target type
			// chosen in addModelingDependBo.
			SysFormTemplate formTemplate = modelingAppModelService.getFormByModelId(fdId);
			Map<String, Map<String, String>> maindatas = new HashMap<String, Map<String, String>>();
			List<String> designHtmlIdList = new ArrayList<String>();

			if (formTemplate != null) {
				// 防止空指针异常
				SysMainDataHandler.exportMaindata(formTemplate, maindatas, designHtmlIdList);
			}
			// Without any in-system main data, the form has no dependencies here.
			if (maindatas.containsKey("MAINDATAINSYSTEM")) {
				addModelingDependBo(bos, maindatas, type);
			}
			return bos;
		}
		return bos;
	}

	/**
	 * 从xform的maindatas中读出数据
	 *
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void addModelingDependBo(Set<ModelingDependBo> bos, Map<String, Map<String, String>> maindatas, String type) throws Exception {
		// Each entry's key becomes the record id, and its value is JSON text describing the main
		// data.
		Map<String, String> mainDataInSys = maindatas.get("MAINDATAINSYSTEM");
		String baseId = null;
		ModelingAppModel appModel = null;
		String fdModelId;
		ModelingDependBo bo = null;
		for (Map.Entry<String, String> entry : mainDataInSys.entrySet()) {
			JSONObject obj = JSONObject.fromObject(entry.getValue());
			fdModelId = obj.optString("fdModelName"); // fdModelName:表单对应的数据表标识
			if (StringUtil.isNotNull(fdModelId)) {
				// Entries whose table id maps to no form are skipped, so only form-backed main
				// data is reported.
				baseId = modelingAppModelService.findBaseIdByDbId(fdModelId);
				if (StringUtil.isNull(baseId)) {
					continue;
				}
				appModel = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(baseId);
				bo = new ModelingDependBo(entry.getKey(), obj.optString("docSubject"), "系统内数据", "");
				// "appModel" is passed through. "appToModel" is recorded as "app", so a flattened
				// application check yields application-level targets.
				bo.addDependTarget(appModel, "appModel".equals(type) ? type : "app");
				bos.add(bo);
			}
		}
	}
}
