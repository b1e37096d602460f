/*
 * Web-form counterpart of FsscCtripCountry that holds every value as text; reset clears the fields
 * before the inherited reset, and a lazily built property map shared by all instances adds one
 * converter, for attachmentFormsId, on top of the inherited entries.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripCountry;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscCtripCountry
 */
public class FsscCtripCountryForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdCountryId;

	private String fdName;

	private String fdNameEn;

	private String attachmentFormsId;

	private String attachmentFormsName;

	public String getFdCountryId() {
		return fdCountryId;
	}

	public void setFdCountryId(String fdCountryId) {
		this.fdCountryId = fdCountryId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdNameEn() {
		return fdNameEn;
	}

	public void setFdNameEn(String fdNameEn) {
		this.fdNameEn = fdNameEn;
	}

	public String getAttachmentFormsId() {
		return attachmentFormsId;
	}

	public void setAttachmentFormsId(String attachmentFormsId) {
		this.attachmentFormsId = attachmentFormsId;
	}

	public String getAttachmentFormsName() {
		return attachmentFormsName;
	}

	public void setAttachmentFormsName(String attachmentFormsName) {
		this.attachmentFormsName = attachmentFormsName;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Fields are cleared first so a reused form instance keeps nothing from an earlier
		// request; the inherited reset runs last.
		fdCountryId = null;
		fdName = null;
		fdNameEn = null;
		attachmentFormsId = null;
		attachmentFormsName = null;
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscCtripCountry> getModelClass() {
		return FsscCtripCountry.class;
	}

	/**
	 * Shared by all instances; being volatile, it is read only as a reference to a map that was
	 * completely filled beforehand.
	 */
	private static volatile FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			map.putAll(super.getToModelPropertyMap());
			map.put("attachmentFormsId", new FormConvertor_IDToModel("attachmentForms", AutoHashMap.class));
			// Assigning only after filling means no thread sees a half-built map; concurrent first
			// calls may each build one, with identical entries.
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
