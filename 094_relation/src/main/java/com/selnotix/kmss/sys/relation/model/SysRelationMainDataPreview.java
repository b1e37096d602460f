/*
 * Three string fields with plain, unchecked accessors. A new instance has every field null until
 * its setter is called.
 */
package com.selnotix.kmss.sys.relation.model;

/**
 * 关联主数据列表中的一行（预览用，不持久化）。
 */
public class SysRelationMainDataPreview {

	/**
	 * 名称
	 */
	private String docSubject;

	/**
	 * 主数据名称
	 */
	private String fdMainDataName;

	/**
	 * 主数据链接
	 */
	private String fdUrl;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getFdMainDataName() {
		return fdMainDataName;
	}

	public void setFdMainDataName(String fdMainDataName) {
		this.fdMainDataName = fdMainDataName;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}
}
