/*
 * Mutable row holder with plain accessors and no checks. The setter keeps the Date reference
 * itself, so changes to that Date object show through the getter.
 */
package com.selnotix.kmss.sys.relation.model;

import java.util.Date;

/**
 * 关联文档列表中的一行（预览用，不持久化）。
 */
public class SysRelationDoc {

	/**
	 * This field has no generated default, unlike persisted models, so a new row's id stays null
	 * until it is set.
	 */
	private String fdId;

	/**
	 * 文档链接
	 */
	private String fdUrl;

	/**
	 * 标题
	 */
	private String docSubject;

	/**
	 * 文档模型名
	 */
	private String fdModelName;

	/**
	 * 创建者
	 */
	private String docCreatorName;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}
}
