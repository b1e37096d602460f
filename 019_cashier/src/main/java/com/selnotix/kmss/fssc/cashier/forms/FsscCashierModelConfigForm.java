/*
 * Web form that mirrors FsscCashierModelConfig, carrying dates as text and people as id and name
 * strings. reset clears every field before request values are bound. getToModelPropertyMap tells
 * the framework how to copy the form back: the two times are skipped, and the creator and alteror
 * ids are turned into SysOrgPerson references. The model-to-form direction is declared in
 * FsscCashierModelConfig.getToFormPropertyMap, so a new field needs entries on both sides.
 */
package com.selnotix.kmss.fssc.cashier.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.cashier.model.FsscCashierModelConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscCashierModelConfig
 */
public class FsscCashierModelConfigForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text here while the model holds a Date. The map below marks it as not converted
	 * back.
	 */
	private String docAlterTime;

	private String docAlterorId;

	/**
	 * Filled from the model's docAlteror.fdName. This class adds no form-to-model mapping for it,
	 * so changes to it are not written back by these entries.
	 */
	private String docAlterorName;

	private String docCreateTime;

	private String docCreatorId;

	private String docCreatorName;

	private String fdCategoryName;

	private String fdCategoryPropertyName;

	private String fdModelName;

	private String fdName;

	private String fdPath;

	public String getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(String docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	public String getDocAlterorId() {
		return docAlterorId;
	}

	public void setDocAlterorId(String docAlterorId) {
		this.docAlterorId = docAlterorId;
	}

	public String getDocAlterorName() {
		return docAlterorName;
	}

	public void setDocAlterorName(String docAlterorName) {
		this.docAlterorName = docAlterorName;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getFdCategoryPropertyName() {
		return fdCategoryPropertyName;
	}

	public void setFdCategoryPropertyName(String fdCategoryPropertyName) {
		this.fdCategoryPropertyName = fdCategoryPropertyName;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdPath() {
		return fdPath;
	}

	public void setFdPath(String fdPath) {
		this.fdPath = fdPath;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field is set to null so that no value from an earlier binding stays in place. A
		// field added to this class needs its own line here.
		docAlterTime = null;
		docAlterorId = null;
		docAlterorName = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
		fdCategoryName = null;
		fdCategoryPropertyName = null;
		fdModelName = null;
		fdName = null;
		fdPath = null;
		// The parent's reset runs after this class's own fields have been cleared.
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscCashierModelConfig> getModelClass() {
		return FsscCashierModelConfig.class;
	}

	/**
	 * Static, so one map is shared by every instance and is built on first use.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// Built on the first call and reused afterwards, so any later change to the parent's map
		// does not reach this copy.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// Starts from the parent's entries so its mappings stay in effect; the lines after it
			// add to or override them.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Both times are left out of conversion, so the form's text never overwrites the
			// model's Date values.
			toModelPropertyMap.addNoConvertProperty("docAlterTime");
			toModelPropertyMap.addNoConvertProperty("docCreateTime");
			// The id is resolved to a SysOrgPerson and set on docAlteror. The matching name field
			// plays no part in this direction.
			toModelPropertyMap.put("docAlterorId", new FormConvertor_IDToModel("docAlteror", SysOrgPerson.class));
			toModelPropertyMap.put("docCreatorId", new FormConvertor_IDToModel("docCreator", SysOrgPerson.class));
		}
		return toModelPropertyMap;
	}
}
