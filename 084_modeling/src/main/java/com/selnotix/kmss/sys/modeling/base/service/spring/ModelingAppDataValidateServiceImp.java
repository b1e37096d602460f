/*
 * Serves the data-validation records that belong to a modeling app model. getFormFieldInfos builds
 * the fields a validation rule can target. It gathers displayable main-model dictionary properties
 * and the form template's controls, and drops controls of detail tables already claimed by the
 * model's other validation records. It then relabels each field from the template's multilingual
 * content in the user's locale. The remaining methods look records up, or delete them, by model or
 * by application.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppDataValidate;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppDataValidateService;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppDataValidateServiceImp
		extends ModelingOperLogBaseService
		implements IModelingAppDataValidateService {

	private Logger logger = LoggerFactory.getLogger(getClass());

	protected SysFormDictTreeVarService sysFormDictTreeVarService;

	/**
	 * Resolves the bean named sysFormDictVarTree on the first call, caches it in the field, and
	 * returns the cached instance afterwards.
	 */
	protected SysFormDictTreeVarService getSysFormDictTreeVarService() {
		if (sysFormDictTreeVarService == null) {
			sysFormDictTreeVarService = (SysFormDictTreeVarService) SpringBeanUtil
					.getBean("sysFormDictVarTree");
		}
		return sysFormDictTreeVarService;
	}

	/**
	 * Returns {"data": [...]} with one JSON object per field. Filtering must happen before the
	 * loop so that claimed detail controls never reach the output. A control's label is replaced
	 * only when the multilingual lookup yields a non-empty text. For example, content
	 * {"zh-CN":"名称"} under a zh_CN user gives "名称", or "名称(ID)" when controlType is placeholder.
	 * Otherwise the original label is kept.
	 */
	@Override
	public JSONObject getFormFieldInfos(String fdModelId, String fdDataValidateId) throws Exception {
		JSONObject formFieldInfos = new JSONObject();
		JSONArray data = new JSONArray();
		ModelingAppModel appModel = (ModelingAppModel) findByPrimaryKey(
				fdModelId, ModelingAppModel.class.getName(), false);
		List<Map<String, Object>> controls = getFormDataList(appModel);
		filterControls(fdModelId, fdDataValidateId, controls);
		JSONArray langInfo = getFormTemplateLangInfo(fdModelId);
		for (int i = 0; i < controls.size(); i++) {
			JSONObject controlJson = JSONObject.fromObject(controls.get(i));
			// json-lib's getString throws when the key is absent, so every control map must carry
			// a name.
			String name = controlJson.getString("name");
			// 通过字段ID去获取字段对应的label值，而不是字典表翻译的结果
			String label = getFieldText(name, langInfo);
			if (StringUtil.isNotNull(label)) {
				if (controlJson.containsKey("controlType")) {
					String controlType = controlJson.getString("controlType");
					if ("placeholder".equals(controlType)) {
						label += "(ID)";
					}
				}
				controlJson.put("label", label);
			}
			data.add(controlJson);
		}

		formFieldInfos.put("data", data);

		return formFieldInfos;
	}

	/**
	 * Removes entries from the caller's list in place, through the iterator, so no
	 * concurrent-modification error occurs. For example, with stored id "fd_detail1", the control
	 * "fd_detail1.fd_amount" is removed and "fd_subject" is kept.
	 */
	private void filterControls(String fdModelId, String fdDataValidateId, List<Map<String, Object>> controls) throws Exception {
		List<String> detailsIds = getStoredDetailsIds(fdModelId, fdDataValidateId);
		if (detailsIds.size() > 0) {
			Iterator<Map<String, Object>> iterator = controls.iterator();
			while (iterator.hasNext()) {
				Map<String, Object> controlInfo = iterator.next();
				String controlId = (String) controlInfo.get("name");
				// Splitting on a literal dot keeps the part before the first dot. A name with no
				// dot, such as a main-model property, is compared whole.
				String tempId = controlId.split("\\.")[0];
				if (detailsIds.contains(tempId)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Collects the detail-table ids that every other validation record of this model references.
	 * Passing the id of the record being edited excludes that record, so its own detail fields
	 * stay selectable. A null or empty id includes all records.
	 */
	private List<String> getStoredDetailsIds(String fdModelId, String fdDataValidateId) throws Exception {
		List<String> ids = new ArrayList<>();
		HQLInfo hql = new HQLInfo();
		hql.setModelName(this.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:fdModelId");
		hql.setParameter("fdModelId", fdModelId);
		if (StringUtil.isNotNull(fdDataValidateId)) {
			// Appends the exclusion to the existing where clause, keeping the model filter.
			hql.setWhereBlock(StringUtil.linkString(hql.getWhereBlock(), " and ", tableName + ".fdId <> :fdDataValidateId"));
			hql.setParameter("fdDataValidateId", fdDataValidateId);
		}
		List<ModelingAppDataValidate> dataValidateModels = this.findList(hql);
		for (int i = 0; i < dataValidateModels.size(); i++) {
			ModelingAppDataValidate modelingAppDataValidate = dataValidateModels.get(i);
			List<String> detailsIds = this.getDetailsIdByModel(modelingAppDataValidate);
			if (detailsIds.size() > 0) {
				ids.addAll(detailsIds);
			}
		}
		// Different records may claim the same detail table. Dedup order does not matter because
		// callers only test membership.
		removeDuplicate(ids);
		return ids;
	}

	/**
	 * Reads the record's fdCfg JSON, for example
	 * {"xformDetails":[{"field":"fd_detail1.fd_amount"}]}, and yields ["fd_detail1"]. Each field's
	 * prefix before its first dot is added once, in first-seen order. An empty cfg or a missing
	 * xformDetails key gives an empty list.
	 */
	private List<String> getDetailsIdByModel(ModelingAppDataValidate modelingAppDataValidate) {
		List<String> detailsId = new ArrayList<>();
		String cfg = modelingAppDataValidate.getFdCfg();
		if (StringUtil.isNotNull(cfg)) {
			JSONObject dataValidateCfg = JSONObject.fromObject(cfg);
			if (dataValidateCfg.containsKey("xformDetails")) {
				JSONArray xformDetails = dataValidateCfg.getJSONArray("xformDetails");
				for (int i = 0; i < xformDetails.size(); i++) {
					JSONObject detailsControlInfo = xformDetails.getJSONObject(i);
					String id = detailsControlInfo.getString("field");
					id = id.split("\\.")[0];
					if (!detailsId.contains(id)) {
						detailsId.add(id);
					}
				}
			}
		}
		return detailsId;
	}

	/**
	 * Rebuilds the list from a HashSet, which drops repeats but does not keep the original order.
	 */
	private void removeDuplicate(List list) {
		HashSet h = new HashSet(list);
		list.clear();
		list.addAll(h);
	}

	/**
	 * Matches the first entry whose c_id equals the field name. From its c_option it prefers
	 * content over label. The loop stops at that match even when no text is found. The result is
	 * "" when nothing matches, and the caller reads that as "keep the existing label".
	 */
	private String getFieldText(String fieldName, JSONArray langInfo) {
		String fieldText = "";
		for (int i = 0; i < langInfo.size(); i++) {
			JSONObject obj = langInfo.getJSONObject(i);
			if (obj.containsKey("c_id") && obj.getString("c_id").equals(fieldName)) {
				JSONObject option = obj.getJSONObject("c_option");
				if (option != null) {
					JSONObject label = null;
					if (option.containsKey("content")) {
						label = option.getJSONObject("content");
					} else if (option.containsKey("label")) {
						label = option.getJSONObject("label");
					}
					if (label != null) {
						fieldText = getLocaleText(label);
					}
				}
				break;
			}
		}
		return fieldText;
	}

	/**
	 * Builds a hyphenated tag such as "zh-CN" from the user's locale. A language code alone
	 * normally has no hyphen, so the locale string zh_CN becomes zh-CN. A locale with no country
	 * yields "en" and then "en-". If that key is absent or empty, the "default" entry is used;
	 * otherwise the result is "".
	 */
	private String getLocaleText(JSONObject langLabel) {
		String localeTxt = "";
		Locale locale = ResourceUtil.getLocaleByUser();
		String lang = locale.getLanguage();
		if (!lang.contains("-")) {
			lang = locale.toString().replace("_", "-");
		}
		if (!lang.contains("-")) {
			lang = locale.getLanguage() + "-" + locale.getCountry();
		}
		if (langLabel.containsKey(lang)) {
			localeTxt = langLabel.getString(lang);
		}
		if (StringUtil.isNull(localeTxt) && langLabel.containsKey("default")) {
			localeTxt = langLabel.getString("default");
		}
		return localeTxt;
	}

	/**
	 * Looks up the model's form template of type "template". It passes that template's id and type
	 * as request parameters, because getDataList reads its input from the request context.
	 * Main-model fields come first and form fields follow.
	 */
	private List<Map<String, Object>> getFormDataList(ModelingAppModel appModel) throws Exception {
		BaseFormTemplate xformTemplate = getSysFormDictTreeVarService().getFormByTempId(appModel.getFdId(), "template");
		HttpServletRequest request = Plugin.currentRequest();
		RequestContext requestCxt = new RequestContext(request);
		requestCxt.getParameterMap().put("tempId", new String[] { xformTemplate.getFdId() });
		requestCxt.getParameterMap().put("tempType", new String[] { "template" });
		List<Map<String, Object>> extendList = getSysFormDictTreeVarService().getDataList(requestCxt);
		List<Map<String, Object>> mainModelList = getMainModelData(appModel.getFdMainModelName());
		mainModelList.addAll(extendList);
		return mainModelList;
	}

	/**
	 * Skips properties that are not displayable, and those whose message key resolves to an empty
	 * label. Each node is marked with sourceType "mainModel".
	 */
	private List<Map<String, Object>> getMainModelData(String fdMainModelName) {
		List<Map<String, Object>> rtnVal = new ArrayList<>();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(fdMainModelName);
		for (SysDictCommonProperty property : dictModel.getPropertyList()) {
			if (!property.isCanDisplay()) {
				continue;
			}
			String label = ResourceUtil.getString(property.getMessageKey());
			if (StringUtil.isNull(label)) {
				continue;
			}
			Map<String, Object> node = new HashMap<>();
			node.put("name", property.getName());
			node.put("label", label);
			node.put("sourceType", "mainModel");
			rtnVal.add(node);
		}
		return rtnVal;
	}

	/**
	 * 获取表单模版的多语言信息
	 *
	 * @param fdModelId
	 * @return
	 */
	private JSONArray getFormTemplateLangInfo(String fdModelId) {
		// Only the first row's fdMultiLangContent is parsed. Any failure is logged and an empty
		// array is returned, so all labels fall back to their originals.
		JSONArray array = new JSONArray();
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
			hqlInfo.setSelectBlock("sysFormTemplate.fdMultiLangContent");
			hqlInfo.setWhereBlock("sysFormTemplate.fdModelId =:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);

			List<?> list = this.getBaseDao().findList(hqlInfo);
			if (list != null && !list.isEmpty()) {
				Object obj = list.get(0);
				if (obj != null) {
					array = JSONArray.fromObject(obj);
				}
			}
		} catch (Exception e) {
			logger.warn("查询表单模板多语言信息失败：", e);
		}
		return array;
	}

	/**
	 * Loads every record of the model and deletes each one through the service's delete method,
	 * rather than running one bulk statement.
	 */
	@Override
	public void deleteByModel(ModelingAppModel appModel) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setModelName(this.getModelName());
		String tableName = hql.getModelTable();
		hql.setWhereBlock(tableName + ".fdModel.fdId=:fdModelId");
		hql.setParameter("fdModelId", appModel.getFdId());
		List<IBaseModel> records = this.findList(hql);
		for (int i = 0; i < records.size(); i++) {
			delete(records.get(i));
		}
	}

	/**
	 * Returns early when no records exist for the application.
	 */
	@Override
	public void deleteByAppId(String fdAppId) throws Exception {
		List<ModelingAppDataValidate> list = findByAppId(fdAppId);
		if (list == null || list.size() <= 0) {
			return;
		}
		for (ModelingAppDataValidate dataValidate : list) {
			delete(dataValidate);
		}
	}

	/**
	 * Matches through the record's model to its application's id.
	 */
	public List<ModelingAppDataValidate> findByAppId(String appId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(getModelName());
		String tableName = hqlInfo.getModelTable();
		hqlInfo.setWhereBlock(tableName + ".fdModel.fdApplication.fdId = :fdApplication");
		hqlInfo.setParameter("fdApplication", appId);
		return findList(hqlInfo);
	}

	/**
	 * The where clause uses the alias modelingAppDataValidate directly and sets no model name,
	 * relying on the service's default model.
	 */
	@Override
	public List<ModelingAppDataValidate> getModelingAppDataValidateByModelId(String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAppDataValidate.fdModel.fdId=:modelId");
		hqlInfo.setParameter("modelId", modelId);
		return this.findList(hqlInfo);
	}

}
