/*
 * Carries the fields of an FsscBaseCacheConfig as strings for the web layer. reset clears the
 * eight fields of its own before the base reset, and getModelClass names FsscBaseCacheConfig.
 * getToModelPropertyMap builds, once for the whole class, a map holding the inherited entries plus
 * a convertor for attachmentFormsId. Unlike the sibling forms, no field here is marked through
 * addNoConvertProperty, and no creator or alteror fields are carried.
 */
package com.selnotix.kmss.fssc.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseCacheConfig;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.web.action.ActionMapping;
import javax.servlet.http.HttpServletRequest;

/**
 * Form of FsscBaseCacheConfig
 */
public class FsscBaseCacheConfigForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String attachmentFormsId;

	private String attachmentFormsName;

	private String fdProperty;

	private String fdValue;

	private String fdLastLongTime;

	private String fdExpiresIn;

	private String fdRandom;

	private String fdAppType;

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

	public String getFdProperty() {
		return fdProperty;
	}

	public void setFdProperty(String fdProperty) {
		this.fdProperty = fdProperty;
	}

	public String getFdValue() {
		return fdValue;
	}

	public void setFdValue(String fdValue) {
		this.fdValue = fdValue;
	}

	public String getFdLastLongTime() {
		return fdLastLongTime;
	}

	public void setFdLastLongTime(String fdLastLongTime) {
		this.fdLastLongTime = fdLastLongTime;
	}

	public String getFdExpiresIn() {
		return fdExpiresIn;
	}

	public void setFdExpiresIn(String fdExpiresIn) {
		this.fdExpiresIn = fdExpiresIn;
	}

	public String getFdRandom() {
		return fdRandom;
	}

	public void setFdRandom(String fdRandom) {
		this.fdRandom = fdRandom;
	}

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		attachmentFormsId = null;
		attachmentFormsName = null;
		fdProperty = null;
		fdValue = null;
		fdLastLongTime = null;
		fdExpiresIn = null;
		fdRandom = null;
		fdAppType = null;
		// The base reset runs last, after this form's own fields are set to null.
		super.reset(mapping, request);
	}

	@Override
	public Class<FsscBaseCacheConfig> getModelClass() {
		return FsscBaseCacheConfig.class;
	}

	/**
	 * Static, so it is filled on the first call and then shared by all instances of this form.
	 */
	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The inherited entries go in first, and the single entry of this form follows.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// attachmentFormsId is bound to the property attachmentForms, with AutoHashMap as the
			// class handed to FormConvertor_IDToModel.
			toModelPropertyMap.put("attachmentFormsId", new FormConvertor_IDToModel("attachmentForms", AutoHashMap.class));
		}
		return toModelPropertyMap;
	}
}
