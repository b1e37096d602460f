/*
 * Persistent model of a full-text search configuration: subject, creation and update times, a
 * default flag, and three text contents for linked modules, properties and categories. The three
 * contents are read and written through the base model's lazy field methods under their own names.
 * getFormClass and a property map holding only inherited entries link the model to
 * KmsFtsearchConfigForm.
 */
package com.selnotix.kmss.kms.common.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.common.forms.KmsFtsearchConfigForm;

import java.util.Date;

public class KmsFtsearchConfig extends BaseModel {
	/** 主题 */
	protected String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/** 创建时间 */
	protected Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/** 更新时间 */
	protected Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	protected Date fdLastModifiedTime;

	public Date getFdLastModifiedTime() {
		// Returns a new Date for the current moment on every call; the value stored by the setter
		// is not read here.
		return new Date();
	}

	public void setFdLastModifiedTime(Date fdLastModifiedTime) {
		this.fdLastModifiedTime = fdLastModifiedTime;
	}

	/** 关联模块 */
	protected String moduleContent;

	public String getModuleContent() {
		// Value comes from readLazyField under the name "moduleContent", with the field passed as
		// the second argument; the setter uses the same name.
		return (String) readLazyField("moduleContent", this.moduleContent);
	}

	public void setModuleContent(String moduleContent) {
		// writeLazyField receives the old and new values, and its result is what gets stored in
		// the field.
		this.moduleContent = (String) writeLazyField("moduleContent", this.moduleContent, moduleContent);
	}

	/** 属性配置 */
	protected String propertyContent;

	public String getPropertyContent() {
		return (String) readLazyField("propertyContent", this.propertyContent);
	}

	public void setPropertyContent(String propertyContent) {
		this.propertyContent = (String) writeLazyField("propertyContent", this.propertyContent, propertyContent);
	}

	/** 分类配置 */
	protected String categoryContent;

	public String getCategoryContent() {
		return (String) readLazyField("categoryContent", this.categoryContent);
	}

	public void setCategoryContent(String categoryContent) {
		this.categoryContent = (String) writeLazyField("categoryContent", this.categoryContent, categoryContent);
	}

	/** 是否为默认 */
	private Boolean fdIsDefault=Boolean.FALSE;
	public Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	@Override
	public Class getFormClass() {
		return KmsFtsearchConfigForm.class;
	}

	/**
	 * Static and built once on first use; it adds nothing beyond the parent's entries.
	 */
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
