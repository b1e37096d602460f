/*
 * An app convertor that does nothing. It has no service, model class or table name, finds no
 * records, reports no dependencies and ignores no fields. Every hook is a no-op. Under the
 * interface contract, isIgnoreImport returning true asks the import flow to skip saving the form.
 * The same contract means isEnforceBeforeCommit returning false keeps beforeCommit from being
 * forced. Callers must accept null from getService, getModelClass, getModelTableName, the two
 * conversions, add and findByPrimaryKey.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.model.ModelingDependBo;
import com.selnotix.kmss.sys.modeling.datainit.service.IModelingAppDatainitConvertor;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONObject;

public class EmptyAppExportConvertor
		implements IModelingAppDatainitConvertor {

	@Override
	public IBaseService getService() {
		return null;
	}

	@Override
	public Class<? extends IBaseModel> getModelClass() {
		return null;
	}

	@Override
	public String getModelTableName() {
		return null;
	}

	/**
	 * The only type lookup that does not return null: callers that build a form from this class
	 * get the base form interface.
	 */
	@Override
	public Class<? extends IExtendForm> getFormClass() {
		return IExtendForm.class;
	}

	/**
	 * Collections.emptyList is immutable, so callers must not add to the result. The same holds
	 * for the empty sets returned below.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		return Collections.emptyList();
	}

	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		return null;
	}

	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		return null;
	}

	@Override
	public void beforeJSONToForm(ImportContext importContext) {
	}

	@Override
	public void beforeSerializeJSON(IBaseModel model, IExtendForm form,
			JSONObject json) {

	}

	@Override
	public Set<String> buildExportIgnoreFileds() {
		return Collections.emptySet();
	}

	@Override
	public Set<ModelingDependBo> checkRelated(String fdAppId, boolean zeroable,
			String setType) {
		return Collections.emptySet();
	}

	@Override
	public void buildJSONToFormClassMap(JSONObject json, Map<String, Class> classMap) {
	}

	@Override
	public Set<String> buildImportIgnoreFields() {
		return Collections.emptySet();
	}

	/**
	 * The replace, update and add permissions all answer true whatever the context, yet update
	 * does nothing and add returns null.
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
	public void afterJSONToForm(ImportContext importContext,String copyId) {

	}

	/**
	 * Always true, so by the interface contract every context handled by this convertor skips the
	 * save step.
	 */
	@Override
	public boolean isIgnoreImport(ImportContext importContext) {
		return true;
	}

	@Override
	public void beforeFormToModel(ImportContext importContext) {

	}

	@Override
	public void afterFormToModel(ImportContext importContext) {

	}

	@Override
	public boolean isEnforceBeforeCommit(ImportContext importContext) {
		return false;
	}

	@Override
	public void beforeCommit(ImportContext importContext) {

	}

	@Override
	public void update(ImportContext importContext) throws Exception {

	}

	@Override
	public String add(ImportContext importContext) throws Exception {
		return null;
	}

	@Override
	public boolean isKeepTimestamp(ImportContext importContext) {
		return true;
	}

	@Override
	public IBaseModel findByPrimaryKey(ImportContext importContext)
			throws Exception {
		return null;
	}
}
