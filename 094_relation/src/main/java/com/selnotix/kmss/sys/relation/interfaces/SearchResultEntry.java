/*
 * Mutable holder with plain accessors and no checks. The setter stores the given Date reference
 * itself, so a later change to that Date object shows through getDocCreateTime.
 */
package com.selnotix.kmss.sys.relation.interfaces;

import java.util.Date;

/**
 * 外部模块检索出的一条结果：标题、链接、创建时间与创建者。
 */
public class SearchResultEntry {

	/**
	 * 标题
	 */
	private String docSubject;

	/**
	 * 链接
	 */
	private String linkUrl;

	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	/**
	 * 创建者名称
	 */
	private String docCreatorName;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getDocCreatorName() {
		return docCreatorName;
	}

	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}
}
