/*
 * Binds one main-data link record to a SysRelationMainData model: a name, a URL, template id,
 * model name and subject, main-data id, model name and name, an index and an entry id. All values
 * travel as strings. reset nulls every field, fdEntryId included, before the request fills the
 * form again. For conversion, the property map adds one rule to the inherited ones: fdEntryId is
 * turned into a SysRelationEntry and stored as the model's sysRelationEntry.
 */
package com.selnotix.kmss.sys.relation.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.relation.model.SysRelationEntry;
import com.selnotix.kmss.sys.relation.model.SysRelationMainData;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRelationMainDataForm extends ExtendForm {

	private static final long serialVersionUID = -7167610705563819183L;

	private String fdName;

	private String fdUrl;

	private String fdTemplateId;

	private String fdTemplateModelName;

	private String fdTemplateSubject;

	private String fdMainDataId;

	private String fdMainDataModelName;

	private String fdMainDataName;

	/**
	 * Kept as a string; this form neither parses it nor checks its range.
	 */
	private String fdIndex;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdTemplateModelName() {
		return fdTemplateModelName;
	}

	public void setFdTemplateModelName(String fdTemplateModelName) {
		this.fdTemplateModelName = fdTemplateModelName;
	}

	public String getFdTemplateSubject() {
		return fdTemplateSubject;
	}

	public void setFdTemplateSubject(String fdTemplateSubject) {
		this.fdTemplateSubject = fdTemplateSubject;
	}

	public String getFdMainDataId() {
		return fdMainDataId;
	}

	public void setFdMainDataId(String fdMainDataId) {
		this.fdMainDataId = fdMainDataId;
	}

	public String getFdMainDataModelName() {
		return fdMainDataModelName;
	}

	public void setFdMainDataModelName(String fdMainDataModelName) {
		this.fdMainDataModelName = fdMainDataModelName;
	}

	public String getFdMainDataName() {
		return fdMainDataName;
	}

	public void setFdMainDataName(String fdMainDataName) {
		this.fdMainDataName = fdMainDataName;
	}

	public String getFdIndex() {
		return fdIndex;
	}

	public void setFdIndex(String fdIndex) {
		this.fdIndex = fdIndex;
	}

	/**
	 * Every field this class declares is cleared before super.reset, including fdEntryId, which is
	 * declared further down, so a reused form starts empty for the next binding.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIndex = null;
		this.fdName = null;
		this.fdUrl = null;
		this.fdTemplateId = null;
		this.fdTemplateModelName = null;
		this.fdTemplateSubject = null;
		this.fdMainDataId = null;
		this.fdMainDataModelName = null;
		this.fdMainDataName = null;
		this.fdEntryId = null;
		super.reset(mapping, request);
	}

	/**
	 * Declared protected, unlike the other fields, so subclasses can read and set it directly.
	 */
	protected String fdEntryId = null;

	public String getFdEntryId() {
		return fdEntryId;
	}

	public void setFdEntryId(String fdEntryId) {
		this.fdEntryId = fdEntryId;
	}

	/**
	 * Static, built on the first call and then shared by every instance.
	 */
	private static FormToModelPropertyMap formToModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (formToModelPropertyMap == null) {
			// No copy is made here, unlike the param form: the fdEntryId rule is put directly into
			// the map object that the parent returns, and that same object is cached.
			formToModelPropertyMap = super.getToModelPropertyMap();
			// For example, a request whose fdEntryId holds an entry's id leads the converter to
			// set the model's sysRelationEntry to the SysRelationEntry with that id.
			formToModelPropertyMap.put("fdEntryId",
					new FormConvertor_IDToModel("sysRelationEntry",
							SysRelationEntry.class));
		}
		return formToModelPropertyMap;
	}

	public Class<?> getModelClass() {
		return SysRelationMainData.class;
	}
}
