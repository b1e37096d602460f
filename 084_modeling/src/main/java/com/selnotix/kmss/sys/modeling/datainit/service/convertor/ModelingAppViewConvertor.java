/*
 * Handles modeling views for both copy and import/export. It finds views by application or model,
 * with lookup failures turned into empty lists. During import, beforeFormToModel cleans the view's
 * operation, tab and include-parameter sub-forms, then calls the base step. afterFormToModel runs
 * the base step first and then unescapes HTML entities in each tab's list-view include parameters
 * on the built model. Relation checks are handed to the injected relation handler.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewincparaForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewopersForm;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppViewtabForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewtab;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppViewService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingRelationHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.FlowFieldsFilterUtil;
import com.selnotix.kmss.sys.modeling.datainit.util.ValueSetMap;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

/**
 * 建模 视图 Convertor
 *
 */
public class ModelingAppViewConvertor extends ModelingFormBaseConvertor {

	/**
	 * Looked up by bean name from the Spring context on the first call to its getter and kept for
	 * later calls.
	 */
	private ISysModelingOperationService sysModelingOperationService;

	/**
	 * Returning true puts this converter into the copy flow as well as the import/export flow.
	 */
	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	public ISysModelingOperationService getSysModelingOperationService() {
		if (sysModelingOperationService == null) {
			sysModelingOperationService = (ISysModelingOperationService) SpringBeanUtil
					.getBean("sysModelingOperationService");
		}
		return sysModelingOperationService;
	}

	private IModelingAppViewService modelingAppViewService;

	public void setModelingAppViewService(
			IModelingAppViewService modelingAppViewService) {
		this.modelingAppViewService = modelingAppViewService;
	}

	@Override
	public IModelingAppViewService getService() {
		return modelingAppViewService;
	}

	private IModelingRelationHandler relationHandler;

	public void setRelationHandler(IModelingRelationHandler relationHandler) {
		this.relationHandler = relationHandler;
	}

	/**
	 * Maps each list property on the view form to the class of its elements, so the JSON-to-form
	 * step builds typed sub-forms for include parameters, operations and tabs.
	 */
	@Override
	public void buildJSONToFormClassMap(JSONObject json,
			Map<String, Class> classMap) {
		classMap.put("listIncPara_Form", ModelingAppViewincparaForm.class);
		classMap.put("listOpers_Form", ModelingAppViewopersForm.class);
		classMap.put("listTabs_Form", ModelingAppViewtabForm.class);
	}

	/**
	 * Delegates to the view service; any failure is logged and an empty list is returned.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			return getService().findByAppId(fdAppId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return Collections.emptyList();
		}
	}

	/**
	 * Filters views by the id of their model, bound as the named parameter fdModelId, and returns
	 * an empty list if the query throws.
	 */
	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("modelingAppView.fdModel.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
			return Collections.emptyList();
		}
	}


	/**
	 * Cleans the sub-forms before the base conversion. Strategy 10 removes operations and tabs and
	 * clears flow-related fields, while any other strategy only drops tabs whose related records
	 * are gone.
	 */
	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		ModelingAppViewForm form = (ModelingAppViewForm) importContext.getForm();
		// Passed to the relation checks so related ids can be matched against their replacements
		// during the import.
		ValueSetMap<String,String> idReplaceMap = importContext.getProcessRuntime().getIdReplace();
		AutoArrayList tabsForm = form.getListTabs_Form();
		// 导入导出时移除产生的脏数据
		if (importContext.getStrategy() == 10) {
			AutoArrayList opersForm = form.getListOpers_Form();
			if(opersForm!=null&&!opersForm.isEmpty()){
				// An explicit iterator is used so operations can be removed while the list is
				// being walked.
				Iterator<ModelingAppViewopersForm> opersIt=opersForm.iterator();
				while(opersIt.hasNext()){
				ModelingAppViewopersForm operForm=opersIt.next();
					String operId=operForm.getFdOperationId();
					// Loads each referenced operation by primary key to read its definition type.
					SysModelingOperation oper=(SysModelingOperation) getSysModelingOperationService().findByPrimaryKey(operId);
					//删除流程非启动操作
					if("14".equals(oper.getFdDefType())){
						// Removing the entry does not end this pass: the field and formula checks
						// below still run on the removed form object, which no longer affects the
						// list.
						opersIt.remove();
					}
					//是否需要验证
					String fdField=operForm.getFdField();
					// The field is cleared only when it equals one of the names from
					// FlowFieldsFilterUtil.getFlowFields exactly.
					if(StringUtil.isNotNull(fdField)&&FlowFieldsFilterUtil.getFlowFields().contains(fdField)){
						operForm.setFdField(null);

					}
					//验证表达式，满足工作流条件
					String fdJudgeType=operForm.getFdJudgeType();
					// When the judge type is "1" and the formula contains any flow-field name as a
					// substring, the judge type is set to "0" and the formula is cleared. For
					// example, a formula that embeds one of those field names is dropped entirely
					// rather than edited.
					if(StringUtil.isNotNull(fdJudgeType)&& "1".equals(fdJudgeType)){
						String fdFormula=operForm.getFdFormula();
						if(StringUtil.isNotNull(fdFormula)){
							List<String> flowFields=FlowFieldsFilterUtil.getFlowFields();
							for (String flowField : flowFields) {
								if(fdFormula.contains(flowField)){
									operForm.setFdJudgeType("0");
									operForm.setFdFormula(null);
								}
							}
						}
					}
				}
			}

			if (tabsForm != null && !tabsForm.isEmpty()) {
				Iterator<ModelingAppViewtabForm> tabsFormIt=tabsForm.iterator();
				while(tabsFormIt.hasNext()){

					ModelingAppViewtabForm tabForm=tabsFormIt.next();
					// A tab is dropped when either its application or its main model (fdMainId) is
					// reported as not existing. The continue then skips the field cleanup for that
					// tab.
					if(DatainitRelationUtil.isRelatedModelNotExist(
							idReplaceMap,
							getService(),
							ModelingApplication.class.getName(),
							tabForm.getFdApplicationId())
							||DatainitRelationUtil.isRelatedModelNotExist(
							idReplaceMap,
							getService(),
							ModelingAppModel.class.getName(),
							tabForm.getFdMainId())
					){
						tabsFormIt.remove();
						continue;
					}
					//关联主表字段
					String mainField=tabForm.getFdRelationMainField();
					if(StringUtil.isNotNull(mainField)&&FlowFieldsFilterUtil.getFlowFields().contains(mainField)){
						tabForm.setFdRelationMainField(null);
					}

					// The include-parameter string is a substring match, so one flow-field name
					// anywhere in it clears the whole string.
					String incParams=tabForm.getFdListviewIncParams();
					if(StringUtil.isNotNull(incParams)){
						List<String> flowFields=FlowFieldsFilterUtil.getFlowFields();
						for (String flowField : flowFields) {
							if(incParams.contains(flowField)){
								tabForm.setFdListviewIncParams(null);

							}
						}
					}

				}

			}
			form.setListTabs_Form(tabsForm);

			// Include parameters are never removed here; only a field that exactly matches a flow
			// field is cleared.
			AutoArrayList paraForms = form.getListIncPara_Form();
			if (paraForms != null && !paraForms.isEmpty()) {
				for (Object o : paraForms) {
					ModelingAppViewincparaForm paraForm=(ModelingAppViewincparaForm) o;
					String fdField=paraForm.getFdField();
					if(StringUtil.isNotNull(fdField)&&FlowFieldsFilterUtil.getFlowFields().contains(fdField)){
						paraForm.setFdField(null);

					}
				}
			}
		} else {
			// Outside strategy 10, tabs are checked with fdModelId instead of fdMainId. They are
			// removed by index, and stepping i back makes the loop revisit the element that
			// shifted down. For example, removing index 2 moves the old index 3 into slot 2, and
			// the --i followed by i++ checks slot 2 again.
			if (tabsForm != null && !tabsForm.isEmpty()) {
				for (int i = 0; i < tabsForm.size(); i++) {

					ModelingAppViewtabForm tabForm = (ModelingAppViewtabForm) tabsForm
							.get(i);
					if(DatainitRelationUtil.isRelatedModelNotExist(
							idReplaceMap,
							getService(),
							ModelingApplication.class.getName(),
							tabForm.getFdApplicationId())
					   ||DatainitRelationUtil.isRelatedModelNotExist(
							idReplaceMap,
							getService(),
							ModelingAppModel.class.getName(),
							tabForm.getFdModelId())
					){
						tabsForm.remove(i);
						--i;
					}
				}
				
				 form.setListTabs_Form(tabsForm);
			}
		}
		super.beforeFormToModel(importContext);
	}

	/**
	 * super runs first so that importContext holds the built ModelingAppView model before its tabs
	 * are read.
	 */
	@Override
	public void afterFormToModel(ImportContext importContext) throws Exception {
		super.afterFormToModel(importContext);
		ModelingAppView view = (ModelingAppView) importContext.getModel();
		List<ModelingAppViewtab> listTabs = view.getListTabs();
		if (listTabs != null) {
			for (ModelingAppViewtab listTab : listTabs) {
				String fdInParam = listTab.getFdListviewIncParams();
				if (StringUtil.isNull(fdInParam)) {
					continue;
				}
				// Repeats until no "&amp;" is left, so nested escapes collapse fully: "&amp;amp;"
				// becomes "&amp;" and then "&". Because this runs first, "&amp;quot;" also ends up
				// as a double quote.
				while (fdInParam.contains("&amp;")) {
					fdInParam = fdInParam.replaceAll("&amp;", "&");
				}
				// This runs after the &amp; loop, so any &quot; produced by that loop is also
				// turned into a double quote.
				if (fdInParam.contains("&quot;")) {
					fdInParam = fdInParam.replaceAll("&quot;", "\"");
				}
				listTab.setFdListviewIncParams(fdInParam);
			}
		}
	}

	/**
	 * Delegates directly to the injected relation handler, which must be set through
	 * setRelationHandler first.
	 */
	@Override
	public Set<ModelingDependBo> checkRelated(String fdAppId,boolean inverse,String type) {
		return relationHandler.checkRelated(fdAppId, inverse,type);
	}
}
