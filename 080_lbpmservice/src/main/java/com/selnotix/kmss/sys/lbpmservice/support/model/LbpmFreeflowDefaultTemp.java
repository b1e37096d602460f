package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * A free flow a user saved for a template: the default one (fdIsDefault) is loaded for the user's
 * next document, named ones are kept as drafts. fdVersion is the definition version the content
 * was built for.
 */
public class LbpmFreeflowDefaultTemp extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdTemplateId;

	/** 自由流节点内容 */
	private String fdContent;

	/** 流程定义版本 */
	private Long fdVersion;

	private Boolean fdIsDefault;

	private SysOrgPerson docCreator;

	private Date docCreateTime;

	private Date docAlterTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public Long getFdVersion() {
		return fdVersion;
	}

	public void setFdVersion(Long fdVersion) {
		this.fdVersion = fdVersion;
	}

	public Boolean getFdIsDefault() {
		return fdIsDefault;
	}

	public void setFdIsDefault(Boolean fdIsDefault) {
		this.fdIsDefault = fdIsDefault;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
