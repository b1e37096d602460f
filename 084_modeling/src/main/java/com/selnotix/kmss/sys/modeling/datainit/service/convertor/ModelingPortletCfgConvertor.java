/*
 * Prepares portlet configuration records for copying, import and export of modeling applications.
 * Records are found by application id or by model id. Before a form becomes a model, ids inside
 * the JSON text of fdFormatMapping and fdOperationMapping are rewritten through the run's id map,
 * and flow-field references are stripped when the strategy is 10. After the base conversion, the
 * model's module name is derived from its application name.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingPortletCfgForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingPortletCfg;
import com.selnotix.kmss.sys.modeling.base.service.IModelingPortletCfgService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ModelingPortletCfgConvertor extends ModelingFormBaseConvertor {

	/**
	 * Set by injection through its setter, returned by getService, and used by both finder
	 * queries; the finders need it to be set first.
	 */
	private IModelingPortletCfgService modelingPortletCfgService;
	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	public void setModelingPortletCfgService(IModelingPortletCfgService modelingPortletCfgService) {
		this.modelingPortletCfgService = modelingPortletCfgService;
	}

	@Override
	public IModelingPortletCfgService getService() {
		return modelingPortletCfgService;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		// Matches records through modelMain's application id; any query failure is logged and
		// turned into an empty list, so a failed lookup looks the same as no records.
		List<? extends IBaseModel> findList = null;
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingPortletCfg.modelMain.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			findList = getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Collections.emptyList();
		}
		return findList;
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		List<? extends IBaseModel> findList = null;
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingPortletCfg.modelMain.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			findList = getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
			return Collections.emptyList();
		}

		return findList;
	}


	@Override
	public Set<String> buildExportIgnoreFileds() {
		// Adds fdFormat_text to whatever the base class already leaves out of an export.
		Set<String> ignoreFileds = super.buildExportIgnoreFileds();
		ignoreFileds.add("fdFormat_text");
		return ignoreFileds;
	}

	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {

		ModelingPortletCfgForm form = (ModelingPortletCfgForm) importContext.getForm();

		// Everything in this block runs only when ids are being replaced; fdKey is given the
		// form's id as it stands at this point.
		if (importContext.isReplaceId()) {
			form.setFdKey(form.getFdId());

			ValueSetMap<String, String> idReplace = importContext.getProcessRuntime().getIdReplace();
			String oldFormat = form.getFdFormatMapping();
			String oldOpera = form.getFdOperationMapping();
			// A parse or lookup failure here is only logged at debug. fdFormatMapping is written
			// before fdOperationMapping is parsed, so a bad operation mapping still leaves the
			// rewritten format mapping in place.
			try {

				JSONObject formatMapping = JSONObject.fromObject(oldFormat);
				for (Object key : formatMapping.keySet()) {

					Object obj = formatMapping.get(key);
					// Mapping entries whose value is not a JSON object carry no value to rewrite,
					// so they are skipped.
					if (!(obj instanceof JSONObject)) {
						continue;
					}
					Object valObj = ((JSONObject) obj).get("value");
					// The href entry holds a view configuration object, not a plain id;
					// replaceViewSet edits that object in place before it is stored back.
					if ("href".equals(key)) {
						replaceViewSet(valObj, idReplace);
						((JSONObject) obj).put("value", valObj);
						formatMapping.put(key, obj);
						continue;
					}

					// Other entries hold a plain id string, e.g. {"title":{"value":"A"}} with A
					// mapped to B becomes {"title":{"value":"B"}}; unmapped ids are left
					// unchanged.
					if (valObj instanceof String) {
						if (idReplace.containsKey(valObj)) {
							String newId = idReplace.get(valObj);
							((JSONObject) obj).put("value", newId);
							formatMapping.put(key, obj);
						}
					}

				}
				String newFormat = formatMapping.toString();
				form.setFdFormatMapping(newFormat);

				JSONObject operaMapping = JSONObject.fromObject(oldOpera);
				// optJSONObject yields null when "more" is absent or not an object, and then the
				// operation mapping is left exactly as it was.
				JSONObject more = operaMapping.optJSONObject("more");
				if (more != null) {

					Object valObj = more.get("value");
					replaceViewSet(valObj, idReplace);
					more.put("value", valObj);
					operaMapping.put("more", more);
					String newOpera = operaMapping.toString();
					form.setFdOperationMapping(newOpera);
				}
			} catch (Exception e) {
				// 替换失败时只记录debug日志
				logger.debug(
						new StringBuilder("portlet大字段映射失败，error msg").append(e.getMessage())
								.append("\nModelingPortletCfgForm.id=").append(form.getFdId())
								.append("\nerror Date:").append(oldFormat).toString());
			}
		}
		// This runs whether or not ids were replaced, and it reads the mappings already rewritten
		// above.
		if (importContext.getStrategy() == 10) {
			//复制到非流程表单才去处理流程的mapping
			// formatMapping处理
			JSONObject formatMapping = JSONObject.fromObject(form.getFdFormatMapping());
			updateMappingWhenCopyToNoFlow(formatMapping, "href");
			form.setFdFormatMapping(formatMapping.toString());
			// operationMapping处理
			JSONObject operationMapping = JSONObject.fromObject(form.getFdOperationMapping());
			updateMappingWhenCopyToNoFlow(operationMapping, "more");
			form.setFdOperationMapping(operationMapping.toString());
		}

		// The base step runs last so that it sees the rewritten mapping strings.
		super.beforeFormToModel(importContext);
	}

	/**
	 * Walks mapping[rootName].value.view and returns quietly if any level is missing. View entries
	 * whose ele names a flow field are removed, and expressions that mention one are blanked.
	 */
	private void updateMappingWhenCopyToNoFlow(JSONObject mapping, String rootName){
		if (!mapping.containsKey(rootName)) {
			return;
		}
		JSONObject root = mapping.getJSONObject(rootName);
		if (!root.containsKey("value")) {
			return;
		}
		JSONObject rootValue = root.getJSONObject("value");
		if (!rootValue.containsKey("view")) {
			return;
		}
		JSONArray view = rootValue.getJSONArray("view");
		// Matches are collected first and removed after the loop, so the array is not changed
		// while it is being iterated.
		List<JSONObject> delList = new ArrayList<>();
		for (Object o : view) {
			JSONObject json = (JSONObject) o;
			if (json.containsKey("ele")) {
				// 移除字段选择
				String ele = json.getString("ele");
				for (String flowField : FlowFieldsFilterUtil.getFlowFields()) {
					// This is a substring test, so any ele text that contains a flow field name
					// counts as a match.
					if (ele.contains(flowField)) {
						delList.add(json);
					}
				}
			}
			if (json.containsKey("expression")) {
				// 清空字段值
				JSONObject expression = json.getJSONObject("expression");
				if (expression.containsKey("value")) {
					String value = expression.getString("value");
					for (String flowField : FlowFieldsFilterUtil.getFlowFields()) {
						// A matching expression is kept but emptied, with its text and value both
						// set to "", while its view entry stays.
						if (value.contains(flowField)) {
							expression.put("text", "");
							expression.put("value", "");
						}
					}
				}
			}
		}
		for (JSONObject jsonObject : delList) {
			view.remove(jsonObject);
		}
	}


	/**
	 * Edits valObj in place: it replaces viewModelId, viewSet.id, and each view entry's ele and
	 * expression value when idReplace maps them. Anything that is not a JSON object is ignored.
	 */
	private void replaceViewSet(Object valObj, ValueSetMap<String, String> idReplace) {

		if (!(valObj instanceof JSONObject))
			return;

		JSONObject valJson = (JSONObject) valObj;
		if (valJson.containsKey("viewModelId")) {
			String viewModelId = valJson.getString("viewModelId");
			if (idReplace.containsKey(viewModelId)) {
				String newViewModelId = idReplace.get(viewModelId);
				valJson.put("viewModelId", newViewModelId);
			}
		}
		if (valJson.containsKey("viewSet")) {

			JSONObject viewSet = valJson.getJSONObject("viewSet");
			// Once the viewSet key is present, an id key is expected inside it.
			if (idReplace.containsKey(viewSet.getString("id"))) {
				String newId = idReplace.get(viewSet.getString("id"));
				viewSet.put("id", newId);
				valJson.put("viewSet", viewSet);
			}
		}
		if (valJson.containsKey("view")) {

			JSONArray view = valJson.getJSONArray("view");
			JSONArray newView = new JSONArray();
			for (int i = 0; i < view.size(); i++) {

				JSONObject viewItem = view.getJSONObject(i);

				// The null default lets entries without an ele skip the lookup.
				String ele = viewItem.optString("ele", null);
				if (ele != null && idReplace.containsKey(ele)) {
					String newEle = idReplace.get(ele);
					viewItem.put("ele", newEle);
				}

				JSONObject expression = viewItem.optJSONObject("expression");
				if (expression != null && expression.containsKey("value")) {
					String expValue = expression.getString("value");
					if (idReplace.containsKey(expValue)) {
						String newExpValue = idReplace.get(expValue);
						expression.put("value", newExpValue);
					}
				}
				newView.add(viewItem);
			}
			valJson.put("view", newView);
		}
	}

	@Override
	public void afterFormToModel(ImportContext importContext) throws Exception {
		super.afterFormToModel(importContext);
		// Runs after the base step. The module name is the application name followed by the
		// localized module label in parentheses, e.g. "HR(<label>)". String.valueOf turns a null
		// name into "null".
		ModelingPortletCfg model = (ModelingPortletCfg) importContext.getModel();
		String fdAppName = model.getModelMain().getFdApplication().getFdAppName();
		model.setFdModuleName(new StringBuilder(String.valueOf(fdAppName)).append("(")
				.append(ResourceUtil.getString("sys-modeling-base:module.sys.modeling"))
				.append(")").toString());
	}

}
