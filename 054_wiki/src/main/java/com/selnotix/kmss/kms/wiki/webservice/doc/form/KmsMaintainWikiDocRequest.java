/*
 * Request form for wiki document maintenance calls. It extends the common document request with
 * card content, a list of section entities, author name and author type strings, and an author ID.
 * The section list starts empty, so callers can append to it without a null check.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.form;

import com.selnotix.kmss.kms.common.webservice.form.doc.KmsMaintainDocRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科文档维护接口对应的请求form.
 * 
 */
public class KmsMaintainWikiDocRequest extends KmsMaintainDocRequest {

	private static final long serialVersionUID = -3027451876411358506L;

	/**
	 * 卡片内容
	 */
	private String docCardContent;

	/**
	 * 百科词条章节集合
	 */
	private List<SectionEntity> sectionList = new ArrayList<SectionEntity>();

	/**
	 * 词条作者(名称)
	 */
	private String fdAutherName;

	/**
	 * 所属系统姓名
	 */
	private String fdAutherType;
	
	/**
	 * 个人主键
	 */
	protected String docAuthorId = null;

	public String getDocCardContent() {
		return docCardContent;
	}

	public void setDocCardContent(String docCardContent) {
		this.docCardContent = docCardContent;
	}

	/**
	 * Returns the stored list itself, so changes made through it alter this request's sections
	 * directly.
	 */
	public List<SectionEntity> getSectionList() {
		return sectionList;
	}

	/**
	 * Passing null here replaces the empty-list default, after which the getter returns null.
	 */
	public void setSectionList(List<SectionEntity> sectionList) {
		this.sectionList = sectionList;
	}

	public String getFdAutherName() {
		return fdAutherName;
	}

	public void setFdAutherName(String fdAutherName) {
		this.fdAutherName = fdAutherName;
	}

	public String getFdAutherType() {
		return fdAutherType;
	}

	public void setFdAutherType(String fdAutherType) {
		this.fdAutherType = fdAutherType;
	}

	public String getDocAuthorId() {
		return docAuthorId;
	}

	public void setDocAuthorId(String docAuthorId) {
		this.docAuthorId = docAuthorId;
	}
}
