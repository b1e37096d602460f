/*
 * Archive settings bound to one template, identified by the template's model name and id. It also
 * holds fdKey, the person who files the archives, and whether approval records are saved.
 * getToFormPropertyMap builds its map once for all instances: the base mapping plus the filer's id
 * and name as flat form fields.
 */
package com.selnotix.kmss.sys.archives.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.archives.forms.SysArchivesFileTemplateForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * 模板的归档设置：适用的模板（模型名、ID），归档人及是否保存审批记录
 */
public class SysArchivesFileTemplate extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdModelName;

	private String fdModelId;

	/**
	 * Tells apart several groups of settings on the same template. The service contract allows it
	 * to be null.
	 */
	private String fdKey;

	private SysOrgElement fdFilePerson;

	/**
	 * A Boolean object, so null is possible and is not the same as false. Boolean.TRUE.equals
	 * treats null as false.
	 */
	private Boolean fdSaveApproval;

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public SysOrgElement getFdFilePerson() {
		return fdFilePerson;
	}

	public void setFdFilePerson(SysOrgElement fdFilePerson) {
		this.fdFilePerson = fdFilePerson;
	}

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

	/**
	 * Static and built lazily, so every SysArchivesFileTemplate shares one map after the first
	 * call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdFilePerson.fdId", "fdFilePersonId");
			toFormPropertyMap.put("fdFilePerson.fdName", "fdFilePersonName");
		}
		return toFormPropertyMap;
	}
}
