/*
 * Approval template for one kind of asset application within a category. It holds a display name,
 * the application type key, default content and subject, a title rule and an availability flag,
 * and it exposes its workflow templates through ISysWfTemplateModel. Rights come from
 * ExtendAuthTmpModel. Unlike the other asset models in this package it builds no model-to-form
 * map.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.forms.ChangeTmpRightForm;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfTemplateModel;

import java.util.Date;
import java.util.List;

/**
 * 资产审批模板：所属类别下的一种申请单（fdTempKey 为单据类型），带出说明、标题、标题规则和流程模板。
 */
@SuppressWarnings("serial")
public class KmAssetApplyTemplate extends ExtendAuthTmpModel implements ISysWfTemplateModel {

	/**
	 * The template has no screen of its own: its form is the rights form of a template (the rights an application's new
	 * form copies from it).
	 */
	@Override
	public Class getFormClass() {
		return ChangeTmpRightForm.class;
	}

	private String fdName;

	/**
	 * The application type that this template serves.
	 */
	private String fdTempKey;

	private String fdContent;

	private String fdSubject;

	/**
	 * Title formula text. KmAssetTitleUtil evaluates the rule read from the application
	 * (KmAssetApplyBase), not from this field directly.
	 */
	private String titleRegulation;

	/**
	 * A Boolean object, so it can be null as well as true or false.
	 */
	private Boolean fdIsAvailable;

	/**
	 * The category that this template belongs to.
	 */
	private SysCategoryMain docCategory;

	private SysOrgPerson docAlteror;

	private Date docAlterTime;

	/**
	 * A raw List, so the element type is not checked when it is set.
	 */
	private List sysWfTemplateModels;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdTempKey() {
		return fdTempKey;
	}

	public void setFdTempKey(String fdTempKey) {
		this.fdTempKey = fdTempKey;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdSubject() {
		return fdSubject;
	}

	public void setFdSubject(String fdSubject) {
		this.fdSubject = fdSubject;
	}

	public String getTitleRegulation() {
		return titleRegulation;
	}

	public void setTitleRegulation(String titleRegulation) {
		this.titleRegulation = titleRegulation;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public SysCategoryMain getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysCategoryMain docCategory) {
		this.docCategory = docCategory;
	}

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public List getSysWfTemplateModels() {
		return sysWfTemplateModels;
	}

	@Override
	public void setSysWfTemplateModels(List sysWfTemplateModels) {
		this.sysWfTemplateModels = sysWfTemplateModels;
	}
}
