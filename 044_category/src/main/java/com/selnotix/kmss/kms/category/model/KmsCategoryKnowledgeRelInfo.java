/*
 * Plain bean, not derived from BaseModel, that holds the same relation fields as
 * KmsCategoryKnowledgeRel but has no category reference and no lookup logic. The five-argument
 * constructor sets main id, model name, subject, status and creation time. The title, creator,
 * template, source type, creator name, category names and link stay null until they are set
 * through setters.
 */
package com.selnotix.kmss.kms.category.model;

import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class KmsCategoryKnowledgeRelInfo {
	
	/**
	 * Leaves every field null, so each value has to be set individually.
	 */
	public KmsCategoryKnowledgeRelInfo() {}
	
	/**
	 * The first three parameters are all Strings, so swapping main id, model name or subject
	 * compiles but stores wrong values.
	 */
	public KmsCategoryKnowledgeRelInfo(String fdMainId, String fdModelName,
			String docSubject, String docStatus, Date docCreateTime) {
		this.fdMainId = fdMainId;
		this.fdModelName = fdModelName;
		this.docSubject = docSubject;
		this.docStatus = docStatus;
		this.docCreateTime = docCreateTime;
	}
	/**
	 * 创建时间
	 */
	private Date docCreateTime;

	/**
	 * 相关内容
	 */
	private String fdMainId;

	/**
	 * 相关内容
	 */
	private String fdModelName;

	private String fdModelNameTitle;

	/**
	 * 创建者
	 */
	private SysOrgPerson docCreator;

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public String getFdMainId() {
		return fdMainId;
	}

	public void setFdMainId(String fdMainId) {
		this.fdMainId = fdMainId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	/**
	 * Returns only the stored value. Unlike KmsCategoryKnowledgeRel, it does no lookup, so it
	 * stays null until setFdModelNameTitle is called.
	 */
	public String getFdModelNameTitle() {
		return fdModelNameTitle;
	}

	public void setFdModelNameTitle(String fdModelNameTitle) {
		this.fdModelNameTitle = fdModelNameTitle;
	}

	public SysOrgPerson getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgPerson docCreator) {
		this.docCreator = docCreator;
	}

	/**
	 * 文档标题
	 */
	private String docSubject;

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}
	
	/**
	 * 创建模板
	 */
	private String docTemplate;

	public String getDocTemplate() {
		return docTemplate;
	}

	public void setDocTemplate(String docTemplate) {
		this.docTemplate = docTemplate;
	}
	
	
	/**
	 * 文档来源类型
	 */
	private String fdSourceType;

	public String getFdSourceType() {
		return fdSourceType;
	}

	public void setFdSourceType(String fdSourceType) {
		this.fdSourceType = fdSourceType;
	}
	
	/**
	 * 文档类别状态值
	 */
	private String docStatus;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	
	/**
	 * 创建者姓名
	 */
	private String docCreateName;

	public String getDocCreateName() {
		return docCreateName;
	}

	public void setDocCreateName(String docCreateName) {
		this.docCreateName = docCreateName;
	}
	
	/**
	 * 所属栏目名称
	 */
	private String fdCategoryNames;

	public String getFdCategoryNames() {
		return fdCategoryNames;
	}

	public void setFdCategoryNames(String fdCategoryNames) {
		this.fdCategoryNames = fdCategoryNames;
	}
	
	/**
	 * 路径链接地址
	 */
	private String linkStr;

	public String getLinkStr() {
		return linkStr;
	}

	public void setLinkStr(String linkStr) {
		this.linkStr = linkStr;
	}
}
