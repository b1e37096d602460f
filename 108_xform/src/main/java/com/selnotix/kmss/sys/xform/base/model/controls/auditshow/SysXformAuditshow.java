/*
 * Holds one named custom layout for approval opinions: its content text, an enabled flag, and who
 * created and last changed it and when.
 */
package com.selnotix.kmss.sys.xform.base.model.controls.auditshow;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

/**
 * 审批意见的自定义展示样式(表单中的审批意见控件选用 "Custom-ID" 时取其内容)
 */
public class SysXformAuditshow extends BaseModel {

	private static final long serialVersionUID = 1L;

	// 样式名称
	private String fdName;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	// 样式内容
	private String fdContent;

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	// 是否启用: 1 启用, 0 禁用
	private Integer fdIsenabled = Integer.valueOf(1);

	/**
	 * A new instance starts enabled (1). The setter accepts any Integer, including null, and does
	 * not check it against 1 or 0.
	 */
	public Integer getFdIsenabled() {
		return fdIsenabled;
	}

	public void setFdIsenabled(Integer fdIsenabled) {
		this.fdIsenabled = fdIsenabled;
	}

	// 创建者
	private SysOrgPerson docCreator;

	/**
	 * The four audit fields have no defaults, unlike the enabled flag, so they stay null until
	 * set.
	 */
	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	// 创建时间
	private Date docCreateTime;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	// 修改者
	private SysOrgPerson docAlteror;

	public SysOrgPerson getDocAlteror() {
		return docAlteror;
	}

	public void setDocAlteror(SysOrgPerson docAlteror) {
		this.docAlteror = docAlteror;
	}

	// 修改时间
	private Date docAlterTime;

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	/**
	 * 没有对应的表单
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
