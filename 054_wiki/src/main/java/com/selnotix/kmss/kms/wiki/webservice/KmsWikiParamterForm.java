/*
 * Plain carrier of a request to create a wiki document. It holds the creator, category and
 * template ids, subject, content and tags as text, plus lists of properties and sections.
 */
package com.selnotix.kmss.kms.wiki.webservice;

import java.util.ArrayList;
import java.util.List;

/**
 * 对外服务新建百科的参数
 */
public class KmsWikiParamterForm {

	/**
	 * 创建者ID
	 */
	private String docCreator;

	public String getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(String docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 分类ID
	 */
	private String fdCategoryId;

	public String getFdCategoryId() {
		return fdCategoryId;
	}

	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	/**
	 * 模板ID
	 */
	private String fdTemplateId;

	public String getFdTemplateId() {
		return fdTemplateId;
	}

	public void setFdTemplateId(String fdTemplateId) {
		this.fdTemplateId = fdTemplateId;
	}

	/**
	 * 标题
	 */
	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * 内容
	 */
	private String docContent;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	/**
	 * 标签
	 */
	private String tags;

	/**
	 * Tags arrive as one string. Nothing here splits it.
	 */
	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * 属性
	 */
	private List<PropertyEntry> propertyList = new ArrayList<PropertyEntry>();

	/**
	 * Both lists start empty on each new form, so callers can add to them without calling a
	 * setter. A setter stores the given list object itself, so passing null makes the getter
	 * return null.
	 */
	public List<PropertyEntry> getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List<PropertyEntry> propertyList) {
		this.propertyList = propertyList;
	}

	/**
	 * 段落
	 */
	private List<SectionEntry> sectionList = new ArrayList<SectionEntry>();

	public List<SectionEntry> getSectionList() {
		return sectionList;
	}

	public void setSectionList(List<SectionEntry> sectionList) {
		this.sectionList = sectionList;
	}
}
