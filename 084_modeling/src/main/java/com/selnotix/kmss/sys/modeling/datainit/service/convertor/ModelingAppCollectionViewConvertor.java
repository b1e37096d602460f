/*
 * Moves collection view records between systems. It finds them by application through the injected
 * service, or by model through an HQL filter. On import, beforeFormToModel parses the form's
 * fdConfig JSON and rewrites it in place. When the import strategy is 10, it drops entries that
 * name flow or predefined fields from the where block, PC config and mobile config. It also maps
 * view and operation ids through the runtime's id-replacement map. It then stores the edited JSON
 * back on the form before handing off to the parent hook.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.views.collection.forms.ModelingAppCollectionViewForm;
import com.selnotix.kmss.sys.modeling.base.views.collection.service.IModelingAppCollectionViewService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppCollectionViewConvertor
		extends ModelingFormBaseConvertor {
	/**
	 * Both flags are constant true, so this convertor takes part in app copy as well as in import
	 * and export.
	 */
	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}


	/**
	 * One static logger shared by all instances. It is used for swallowed query errors and for the
	 * debug traces of id rewrites.
	 */
	private static Logger logger = LoggerFactory.getLogger(ModelingAppCollectionViewConvertor.class);
	/**
	 * Injected through the setter below. It stays null until then, and getService and both finder
	 * methods depend on it.
	 */
	private IModelingAppCollectionViewService modelingAppCollectionViewService;
	
	public void setModelingAppCollectionViewService(IModelingAppCollectionViewService modelingAppCollectionViewService) {
		this.modelingAppCollectionViewService = modelingAppCollectionViewService;
	}

	@Override
	public IModelingAppCollectionViewService getService() {
		return modelingAppCollectionViewService;
	}

	/**
	 * Any failure is logged and turned into an empty list, so a caller cannot tell a failed query
	 * from an application with no views.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			return getService().findByAppId(fdAppId);
		} catch (Exception e) {
			logger.error("", e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			// The where block uses the entity alias modelingAppCollectionView and binds the model
			// id as the named parameter fdModelId.
			hqlInfo.setWhereBlock(
					"modelingAppCollectionView.fdModel.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
			return Collections.emptyList();
		}
	}

	@Override
	public Set<String> buildExportIgnoreFileds() {
		// Adds to the set the parent returns, so that set must be mutable. The three text and flow
		// flags are left out of exported JSON.
		Set<String> ignoreFileds = super.buildExportIgnoreFileds();
		ignoreFileds.add("fdDisplayText");
		ignoreFileds.add("fdConditionText");
		ignoreFileds.add("fdEnableFlow");
		return ignoreFileds;
	}

	@Override
	public void beforeFormToModel(
			ImportContext importContext
	) throws Exception {
		// The cast requires the import context form to be a collection view form.
		ModelingAppCollectionViewForm collectionViewForm = (ModelingAppCollectionViewForm) importContext.getForm();
		String config = collectionViewForm.getFdConfig();
		// When the config is empty, nothing is rewritten, but the parent hook still runs.
		if (StringUtil.isNotNull(config)) {
			JSONObject cfg = JSONObject.fromObject(config);
			if (cfg.containsKey("fdCommon")) {
				JSONObject fdCommon = cfg.getJSONObject("fdCommon");
				if (fdCommon.containsKey("fdWhereBlock")) {
					JSONObject fdWhereBlock = fdCommon.getJSONObject("fdWhereBlock");
					// Under strategy 10, the commonCfg, pcCfg and mobileCfg arrays of the where
					// block each lose entries whose field is a flow field or whose predefined key
					// is a predefined field.
					if(importContext.getStrategy() == 10) {
						// commonCfg
						viewInfoFilter(fdWhereBlock, "commonCfg", "field", FlowFieldsFilterUtil.getFlowFields());
						viewInfoFilter(fdWhereBlock, "commonCfg", "predefined", FlowFieldsFilterUtil.getPredefinedFields());
						// pcCfg
						viewInfoFilter(fdWhereBlock, "pcCfg", "field", FlowFieldsFilterUtil.getFlowFields());
						viewInfoFilter(fdWhereBlock, "pcCfg", "predefined", FlowFieldsFilterUtil.getPredefinedFields());
						// mobileCfg
						viewInfoFilter(fdWhereBlock, "mobileCfg", "field", FlowFieldsFilterUtil.getFlowFields());
						viewInfoFilter(fdWhereBlock, "mobileCfg", "predefined", FlowFieldsFilterUtil.getPredefinedFields());
					}
				}
			}

			if (cfg.containsKey("fdPcCfg")) {
				JSONObject fdPcCfg = cfg.getJSONObject("fdPcCfg");
				// The linked view id is remapped only when the context asks for id replacement.
				// Operation ids below are remapped in either case.
				if (importContext.isReplaceId()) {
					replaceRelationId(fdPcCfg, importContext.getProcessRuntime().getIdReplace(), collectionViewForm);
				}
				if (importContext.getStrategy() == 10) {
					viewInfoFilter(fdPcCfg, "fdDisplay", "field", FlowFieldsFilterUtil.getFlowFields());
					viewInfoFilter(fdPcCfg, "fdCondition", "field", FlowFieldsFilterUtil.getFlowFields());
					viewInfoFilter(fdPcCfg, "fdOrder", "field", FlowFieldsFilterUtil.getFlowFields());
					// Operations are matched on their fdId rather than a field key.
					viewInfoFilter(fdPcCfg, "fdOperation", "fdId", FlowFieldsFilterUtil.getFlowFields());
				}
				replaceOperaId(fdPcCfg, importContext.getProcessRuntime().getIdReplace(),collectionViewForm);
			}

			if (cfg.containsKey("fdMobileCfg")) {
				JSONObject fdMobileCfg = cfg.getJSONObject("fdMobileCfg");
				if (importContext.isReplaceId()) {
					replaceRelationId(fdMobileCfg, importContext.getProcessRuntime().getIdReplace(), collectionViewForm);
				}
				if (importContext.getStrategy() == 10) {
					// 处理fdSubject
					if (fdMobileCfg.containsKey("fdSubject")) {
						// The mobile subject is a single object, not an array, so a flow field
						// here is replaced with the system number field and its label instead of
						// being removed.
						JSONObject fdSubject = fdMobileCfg.getJSONObject("fdSubject");
						if (FlowFieldsFilterUtil.isContainsFlowField(fdSubject, "field", FlowFieldsFilterUtil.getFlowFields())) {
							fdSubject.put("field", "fdNumber");
							fdSubject.put("text", "系统编号");
						}
					}
					viewInfoFilter(fdMobileCfg, "fdSummary", "field", FlowFieldsFilterUtil.getFlowFields());
					viewInfoFilter(fdMobileCfg, "fdDisplay", "field", FlowFieldsFilterUtil.getFlowFields());
					viewInfoFilter(fdMobileCfg, "fdCondition", "field", FlowFieldsFilterUtil.getFlowFields());
					viewInfoFilter(fdMobileCfg, "fdOrder", "field", FlowFieldsFilterUtil.getFlowFields());
				}
				replaceOperaId(fdMobileCfg, importContext.getProcessRuntime().getIdReplace(), collectionViewForm);
			}
			// All edits were made on the parsed copy. Without writing it back, the form would keep
			// its original config string.
			collectionViewForm.setFdConfig(cfg.toString());
		}
		// Runs last, so the parent conversion sees the rewritten config.
		super.beforeFormToModel(importContext);
	}

	/**
	 * Removes, from viewInfo[arrayKey], the elements whose jsonKey value is in values. It then
	 * cuts the removed texts out of the matching "<arrayKey>Text" string. For example, arrayKey
	 * "fdDisplay" edits "fdDisplayText". A missing array key leaves viewInfo untouched.
	 */
	private void viewInfoFilter(JSONObject viewInfo, String arrayKey, String jsonKey, List<String> values) {
		if (viewInfo.containsKey(arrayKey)) {
			JSONArray second = viewInfo.getJSONArray(arrayKey);
			// The array is never put back, so the removal relies on the utility editing the array
			// it is given.
			List<String> removedText = FlowFieldsFilterUtil
					.removeFromArrayIfContainsFlowField(second, jsonKey, values);
			if (!removedText.isEmpty()) {
				String textKey = new StringBuilder(arrayKey).append("Text").toString();
				// If no companion text key exists, only the array changes.
				if (viewInfo.containsKey(textKey)) {
					String text = viewInfo.getString(textKey);
					text = FlowFieldsFilterUtil.removeTexts(text, removedText);
					viewInfo.put(textKey, text);
				}
			}
		}
	}

	/**
	 * Rewrites each fdOperation element's fdId to its mapped value when the id is a key of
	 * idReplace. Ids without a mapping stay unchanged.
	 */
	private void replaceOperaId(JSONObject viewCfg, ValueSetMap<String, String> idReplace,ModelingAppCollectionViewForm collectionViewForm) {
		if(!viewCfg.containsKey("fdOperation")){
			return;
		}
		// optJSONArray yields null when the value is not an array, and that case exits early along
		// with the empty case.
		JSONArray fdOperations = viewCfg.optJSONArray("fdOperation");
		if(fdOperations == null || fdOperations.isEmpty()){
			return;
		}
		String operaId= null;
		for(int i = 0 ; i <fdOperations.size(); i++){
			operaId = fdOperations.getJSONObject(i).optString("fdId");
			if(idReplace.containsKey(operaId)){
				fdOperations.getJSONObject(i).put("fdId", idReplace.get(operaId));
				// The guard avoids building the long trace message unless debug logging is on.
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("【复制新版本】ModelingAppCollectionView").append("(").append(collectionViewForm.getFdId()).append(")").append("配置信息的").append("fdOperation.").append("fdId")
							.append("字段把fdId从\"").append(operaId).append("\"").append("变更为")
							.append("\"").append(idReplace.get(operaId)).append("\"").toString());
				}
			}
		}
	}

	/**
	 * Replaces the config's fdViewId with its mapped id. Unmapped ids and a missing key leave the
	 * config unchanged.
	 */
	private void replaceRelationId(JSONObject viewCfg, ValueSetMap<String, String> idReplace,ModelingAppCollectionViewForm collectionViewForm) {
		if(!viewCfg.containsKey("fdViewId")){
			return;
		}
		String fdViewId = viewCfg.getString("fdViewId");
		if (StringUtil.isNotNull(fdViewId) && idReplace.containsKey(fdViewId)) {
			viewCfg.put("fdViewId", idReplace.get(fdViewId));
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("【复制新版本】ModelingAppCollectionView").append("(").append(collectionViewForm.getFdId()).append(")").append("配置信息的").append("fdViewId").append("字段把viewId从\"").append(fdViewId).append("\"")
						.append("变更为").append("\"").append(idReplace.get(fdViewId)).append("\"").toString());
			}
		}
	}
}
