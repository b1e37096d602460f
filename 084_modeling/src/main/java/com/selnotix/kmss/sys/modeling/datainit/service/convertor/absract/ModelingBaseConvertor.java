/*
 * Supplies default behaviour for data-init convertors that export and import the records of one
 * module, with every model, form, table and persistence call routed through the service that a
 * subclass returns from getService(). On the export side it builds the sets of fields left out of
 * the JSON and lets the form and attachment handlers adjust the data. On the import side it
 * provides hooks around JSON-to-form and form-to-model conversion. These hooks call the number,
 * mechanism, form, workflow and print handlers and finally fill creator information. Policy flags
 * default to replacing ids, allowing add and update, keeping timestamps and never ignoring a
 * record, and subclasses override single hooks or flags.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.MechanismMapHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.ModelingCommonHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.SysAttachmentHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.SysFormHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.SysNumberHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.SysPrintHandler;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.handler.SysWfHandler;
import com.selnotix.kmss.sys.modeling.datainit.util.DatainitRelationUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ModelUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *    一个模块的转换器
 *
 */
public abstract class ModelingBaseConvertor implements IModelingAppDatainitConvertor {

	public static final Logger logger = LoggerFactory.getLogger(ModelingBaseConvertor.class);

	@Override
	public String getModelTableName() {
		// The table name is not stored but derived from the service's model name, so it always
		// follows whichever service the subclass injects.
		return ModelUtil.getModelTableName(getService().getModelName());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IBaseModel> getModelClass() throws Exception {
		// The class is loaded from the service's fully qualified model name, and the unchecked
		// cast relies on that name denoting an IBaseModel type.
		return (Class<? extends IBaseModel>) ClassUtils.forName(getService().getModelName());
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IExtendForm> getFormClass() throws Exception {
		// A throwaway model instance is created only to ask it for its form class, so the model
		// class needs an accessible no-argument constructor.
		return ((IBaseModel) getModelClass().newInstance()).getFormClass();
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		// The service may hand back a different form object than the one passed in, which is why
		// the result is reassigned before attachment data is copied onto it.
		form = getService().convertModelToForm(form, model, requestContext);
		SysAttachmentHandler.afterConvertModelToForm(model,form);
		return form;
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		return getService().convertFormToModel(form, model, requestContext);
	}


	@Override
	public void beforeSerializeJSON(IBaseModel model, IExtendForm form, JSONObject json) throws Exception {
		// Form-specific data is worked into the JSON by the form handler before serialization.
		SysFormHandler.beforeSerializeJSON(model, form, json);
	}

	@Override
	public Set<String> buildExportIgnoreFileds() {
		// A fresh set is built on every call, so a caller can add names without touching other
		// exports; it holds audit time and creator fields plus the property map and locale.
		Set<String> ignoreField = new HashSet<>();
		ignoreField.add("toModelPropertyMap");
		ignoreField.add("locale");
		ignoreField.add("docAlterTime");
		ignoreField.add("docCreateTime");
		ignoreField.add("fdCreateTime");
		ignoreField.add("docAlterorId");
		ignoreField.add("docAlterorName");
		ignoreField.add("docCreatorId");
		ignoreField.add("docCreatorName");
		ignoreField.add("fdCreatorId");
		ignoreField.add("fdCreatorName");
		// The attachment handler adds its own field names to the same set.
		SysAttachmentHandler.buildExportIgnoreFileds(ignoreField);
		return ignoreField;
	}

	@Override
	public Set<String> buildImportIgnoreFields() {
		// Only these two names are skipped by default on import; unlike the export set, creator
		// and time fields are not listed.
		Set<String> ignoreField = new HashSet<>();
		ignoreField.add("modelClass");
		ignoreField.add("authReaderNoteFlag");
		return ignoreField;
	}

	@Override
	public Set<ModelingDependBo> checkRelated(String fdAppId, boolean inverse, String type) {
		// An empty set means no dependent records are pulled in with this one unless a subclass
		// says otherwise.
		return new HashSet<>();
	}

	@Override
	public void buildJSONToFormClassMap(JSONObject json, Map<String, Class> classMap) throws Exception {

	}


	/**
	 * By default ids are replaced, existing records may be updated, new ones may be added, and no
	 * record is skipped.
	 */
	@Override
	public boolean isReplaceFdId(ImportContext importContext) {
		return true;
	}

	@Override
	public boolean isUpdate(ImportContext importContext) {
		return true;
	}

	@Override
	public boolean isAdd(ImportContext importContext) {
		return true;
	}

	@Override
	public boolean isIgnoreImport(ImportContext importContext) {
		return false;
	}

	@Override
	public void beforeJSONToForm(ImportContext importContext) {
		// 导入相关相关，为了克隆时初始化流水号
		SysNumberHandler.beforeJSONToForm(importContext);
		// 导入相关，ISysWfMainForm 相关，为了克隆时重依赖参数{categoryId}
		MechanismMapHandler.beforeJSONToForm(importContext);
	}

	@Override
	public void afterJSONToForm(ImportContext importContext, String oldFdId) throws Exception {
		// The form handler runs first, ahead of the workflow, mechanism, number and print
		// handlers, and oldFdId is passed through to the form, number and print handlers.
		SysFormHandler.afterJSONToForm(importContext, oldFdId, getFdMainModelName(importContext));
		// 导入相关，ISysWfTemplateForm 相关，为了克隆时重依赖参数{categoryId}
		SysWfHandler.handleISysWfTemplateForm(importContext);
		// 导入相关，ISysWfMainForm 相关，为了克隆时重依赖参数{categoryId}
		MechanismMapHandler.afterJSONToForm(importContext);
		// 导入相关相关，为了克隆时初始化流水号
		SysNumberHandler.afterJSONToForm(importContext, oldFdId);
		// 导入相关相关，为了克隆时初始化打印模板
		SysPrintHandler.afterJSONToForm(importContext, oldFdId, getFdMainModelName(importContext));
	}

	/**
	 * Returns null here; a subclass that has a main model name overrides this so the form and
	 * print handlers receive it.
	 */
	protected String getFdMainModelName(ImportContext importContext) {
		return null;
	}

	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		// 导入相关，ISysFormTemplateForm 相关，为了克隆时重依赖参数{categoryId}
		SysFormHandler.beforeFormToModel(importContext);
		// After the form handler, the related models the form refers to are checked through this
		// convertor's service.
		DatainitRelationUtil.checkNotFoundRelatedModel(importContext.getForm(), importContext, getService());
	}

	@Override
	public void afterFormToModel(ImportContext importContext) throws Exception {

		// Creator and creation-time fields of the model are filled using the default field-name
		// map.
		ModelingCommonHandler.initCreateInfo(importContext,getService(), ModelingCommonHandler.getDefaultFieldNameMap());
	}

	@Override
	public void update(ImportContext importContext) throws Exception {
		getService().update(importContext.getModel());
	}

	@Override
	public String add(ImportContext importContext) throws Exception {
		// Returns the id that the service gives back for the new record.
		return getService().add(importContext.getModel());
	}

	@Override
	public void beforeCommit(ImportContext importContext) throws Exception{

	}

	@Override
	public boolean isKeepTimestamp(ImportContext importContext){
		// Timestamps carried in the imported data are kept by default.
		return true;
	}

	@Override
	public IBaseModel findByPrimaryKey(ImportContext importContext) throws Exception {
		// Lookup uses the form's fdId and model class, with true passed through as the service's
		// third argument.
		return getService().findByPrimaryKey(importContext.getForm().getFdId(),importContext.getForm().getModelClass(),true);
	}

	@Override
	public boolean isEnforceBeforeCommit(ImportContext importContext) {
		return false;
	}
}
