package com.selnotix.kmss.sys.archives.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.archives.forms.SysArchivesFileTemplateForm;

/**
 * SysArchivesFileTemplate
 */
public class SysArchivesFileTemplate extends BaseModel {

	private static final long serialVersionUID = 1L;

	private Boolean fdSaveApproval;

	public Boolean getFdSaveApproval() {
		return fdSaveApproval;
	}

	public void setFdSaveApproval(Boolean fdSaveApproval) {
		this.fdSaveApproval = fdSaveApproval;
	}

	@Override
	public Class<SysArchivesFileTemplateForm> getFormClass() {
		return SysArchivesFileTemplateForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}
}
