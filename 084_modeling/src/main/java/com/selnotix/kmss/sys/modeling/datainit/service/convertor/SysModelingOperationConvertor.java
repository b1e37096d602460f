/*
 * Converts modeling operation records during copy and during import and export, querying them by
 * application id or model id. Before a form becomes a model, strategy 10 blanks flow-field
 * expressions in the trigger list of fdInParam. Strategy 4 across systems resets an operation that
 * has no fdDefType to type "2" and clears its view, behavior and parameter links. After
 * conversion, the old and new ids are recorded as a pair, and each view link is moved from the
 * model into the context's custom map under an "oper_<id>_..." key and nulled. That way add and
 * update save the operation without those links, and beforeCommit puts them back and saves again.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.SysModelingOperationForm;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobileListView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppListview;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileListView;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.base.views.collection.model.ModelingAppCollectionView;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingOperationConvertor extends
		ModelingFormBaseConvertor {
	
	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}
	/**
	 * Hides the logger inherited from the base convertor, so this class logs under its own name.
	 */
	private static Logger logger = LoggerFactory.getLogger(SysModelingOperationConvertor.class);

	private ISysModelingOperationService sysModelingOperationService;

	private IModelingRelationHandler relationHandler;

	@Override
	public ISysModelingOperationService getService() {
		return sysModelingOperationService;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"sysModelingOperation.modelMain.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"sysModelingOperation.modelMain.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
		}
		return Collections.emptyList();
	}
	
	@Override
	public Set<ModelingDependBo> checkRelated(String fdId, boolean inverse,
			String type) {
		return relationHandler.checkRelated(fdId, inverse, type);
	}

	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		SysModelingOperationForm form = (SysModelingOperationForm) importContext
				.getForm();
		// Strategy 10 rewrites fdInParam only when it is non-empty and has a trigger key, and
		// every trigger entry must be a JSON object.
		if (importContext.getStrategy() == 10) {
			String fdInParam = form.getFdInParam();
			if (StringUtil.isNotNull(fdInParam)) {
				JSONObject fdInParamJSON = JSONObject.fromObject(fdInParam);
				if (fdInParamJSON.containsKey("trigger")) {
					JSONArray triggerArr = fdInParamJSON
							.getJSONArray("trigger");
					for(Object o : triggerArr) {
						JSONObject trigger = (JSONObject) o;
						if (trigger.containsKey("expression")) {
							JSONObject expression = trigger
									.getJSONObject("expression");
							boolean hasFlowField = FlowFieldsFilterUtil
									.isContainsFlowField(expression, "value",
											FlowFieldsFilterUtil.getFlowFields());
							// A trigger whose expression value contains a flow field keeps its
							// keys, but its text and value become empty strings.
							if (hasFlowField) {
								expression.put("text", "");
								expression.put("value", "");
							}
						}
					}

					// The edited triggers are nested inside fdInParamJSON, so serializing it
					// carries the changes back to the form.
					form.setFdInParam(fdInParamJSON.toString());
				}
			}
		}
		// 如果移动端接收，存在name作为业务标识，不存在作为定值(现有的内置定值)
		if (importContext.getStrategy() == 4) {
			Boolean sameSystem = importContext.getProcessRuntime()
					.getSameSystem();
			// sameSystem is unboxed here, so it must be set whenever the strategy is 4; operations
			// that have an fdDefType are left untouched.
			if (!sameSystem && (form.getFdDefType() == null)) {
				// 默认传导
				form.setFdType("2");
				form.setFdCollectionViewId(null);
				form.setFdListViewId(null);
				form.setFdPamListViewId(null);
				form.setFdMobileListViewId(null);
				form.setFdPamViewId(null);
				form.setFdViewId(null);
				form.setFdBehaviorId(null);
				form.setFdInParam(null);

			}

		}
		// Runs after the adjustments so that the base conversion sees the edited form.
		super.beforeFormToModel(importContext);
	}

	@Override
	public void afterFormToModel(ImportContext importContext) throws Exception {
		// The base conversion runs first so that the model exists before its id and links are
		// read.
		super.afterFormToModel(importContext);
		SysModelingOperation model = (SysModelingOperation) importContext
				.getModel();

		// 记录操作旧的主键和新的主键的关系
		if (model.getFdId() != null) {
			// The old id comes from the imported JSON; optString gives an empty string when fdId
			// is missing, and that empty string is then mapped to the new id.
			String oldId = importContext.getJson().optString("fdId");
			importContext.getProcessRuntime().getIdReplace().put(oldId,
					model.getFdId());
		}
		if (model.getFdListView() != null) {
			// For example, id "abc" gives the key "oper_abc_lvid"; beforeCommit builds the same
			// key, so both places must keep the same prefix and suffixes.
			String lvKey = new StringBuilder("oper_").append(model.getFdId())
					.append("_lvid").toString();
			importContext.getCustomContext().put(lvKey, model.getFdListView());
			// Once the link is nulled, add and update save the operation without this list view.
			model.setFdListView(null);
		}
		if (model.getFdMobileListView() != null) {
			String mlvKey = new StringBuilder("oper_").append(model.getFdId())
					.append("_mlvid").toString();
			importContext.getCustomContext().put(mlvKey,
					model.getFdMobileListView());
			model.setFdMobileListView(null);
		}
		if (model.getFdView() != null) {
			String viewKey = new StringBuilder("oper_").append(model.getFdId())
					.append("_viewid").toString();
			importContext.getCustomContext().put(viewKey, model.getFdView());
			model.setFdView(null);
		}
		// PC and 移动 列表视图
		if (model.getFdPamListView() != null) {
			String plvKey = new StringBuilder("oper_").append(model.getFdId())
					.append("_pam_lvid").toString();
			importContext.getCustomContext().put(plvKey,
					model.getFdPamListView());
			model.setFdPamListView(null);
		}
		// 综合视图
		if (model.getFdPamView() != null) {
			String pvKey = new StringBuilder("oper_").append(model.getFdId())
					.append("_pam_viewid").toString();
			importContext.getCustomContext().put(pvKey, model.getFdPamView());
			model.setFdPamView(null);
		}
		if (model.getFdCollectionView() != null) {
			String collectionVKey = new StringBuilder("oper_")
					.append(model.getFdId()).append("_collection_viewid")
					.toString();
			importContext.getCustomContext().put(collectionVKey,
					model.getFdCollectionView());
			model.setFdCollectionView(null);
		}

	}

	@Override
	public String add(ImportContext importContext) throws Exception {
		return getService().addPlain(importContext.getModel());
	}

	@Override
	public void update(ImportContext importContext) throws Exception {
		getService().updatePlain(importContext.getModel());
	}

	@Override
	public void beforeCommit(ImportContext importContext) throws Exception {
		// Each stashed link is restored only if its key is present; a link that was null at
		// conversion time stays null.
		super.beforeCommit(importContext);
		SysModelingOperation model = (SysModelingOperation) importContext
				.getModel();
		// 1.列表视图
		String lvKey = new StringBuilder("oper_").append(model.getFdId())
				.append("_lvid").toString();
		if (importContext.getCustomContext().containsKey(lvKey)) {
			// Each cast must match the type stored under that key in afterFormToModel.
			ModelingAppListview fdListView = (ModelingAppListview) importContext
					.getCustomContext().get(lvKey);
			model.setFdListView(fdListView);
		}
		// 2.移动列表视图
		String mlvKey = new StringBuilder("oper_").append(model.getFdId())
				.append("_mlvid").toString();
		if (importContext.getCustomContext().containsKey(mlvKey)) {
			ModelingAppMobileListView fdMobileListView = (ModelingAppMobileListView) importContext
					.getCustomContext().get(mlvKey);
			model.setFdMobileListView(fdMobileListView);
		}
		// 3. 单一视图
		String viewKey = new StringBuilder("oper_").append(model.getFdId())
				.append("_viewid").toString();
		if (importContext.getCustomContext().containsKey(viewKey)) {
			ModelingAppView fdView = (ModelingAppView) importContext
					.getCustomContext().get(viewKey);
			model.setFdView(fdView);
		}
		// 4.PC and 移动 列表视图
		String plvKey = new StringBuilder("oper_").append(model.getFdId())
				.append("_pam_lvid").toString();
		if (importContext.getCustomContext().containsKey(plvKey)) {
			ModelingPcAndMobileListView fdPamListView = (ModelingPcAndMobileListView) importContext
					.getCustomContext().get(plvKey);
			model.setFdPamListView(fdPamListView);
		}
		// 5.PC and 移动 综合视图
		String pvKey = new StringBuilder("oper_").append(model.getFdId())
				.append("_pam_viewid").toString();
		if (importContext.getCustomContext().containsKey(pvKey)) {
			ModelingPcAndMobileView fdPamView = (ModelingPcAndMobileView) importContext
					.getCustomContext().get(pvKey);
			model.setFdPamView(fdPamView);
		}
		// 6. 集合视图
		String collectionVKey = new StringBuilder("oper_")
				.append(model.getFdId()).append("_collection_viewid")
				.toString();
		if (importContext.getCustomContext().containsKey(collectionVKey)) {
			ModelingAppCollectionView fdCollectionView = (ModelingAppCollectionView) importContext
					.getCustomContext().get(collectionVKey);
			model.setFdCollectionView(fdCollectionView);
		}

		// This second save writes the model with its restored links.
		getService().updatePlain(model);

	}

	public void setSysModelingOperationService(
			ISysModelingOperationService sysModelingOperationService) {
		this.sysModelingOperationService = sysModelingOperationService;
	}

	public void setRelationHandler(
			IModelingRelationHandler relationHandler) {
		this.relationHandler = relationHandler;
	}

}
