/*
 * Holds one news item as a plain bean. Each private field has a getter and a setter that stores
 * the value unchecked, so null is accepted everywhere. The creator, status and reader fields come
 * from ExtendAuthModel.
 */
package com.selnotix.kmss.sys.news.model;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import java.util.Date;

/**
 * A news item (sys_news_main): subject, content (rich text "rtf" or a Word body), importance,
 * author, department and category, with the creator, status and readers of ExtendAuthModel.
 */
public class SysNewsMain extends ExtendAuthModel {

	private static final long serialVersionUID = 1L;

	private String docSubject;

	private String docContent;

	/**
	 * Starts as "rtf", so an item whose content type is never set counts as rich text. A setter
	 * call replaces it, null included.
	 */
	private String fdContentType = "rtf";

	/**
	 * A Long rather than a long, so an item with no importance set reads null, not 0.
	 */
	private Long fdImportance;

	private SysOrgPerson fdAuthor;

	private SysOrgElement fdDepartment;

	/**
	 * The item's category. The category has its own fdContentType, and nothing here copies it into
	 * this item's.
	 */
	private SysNewsTemplate fdTemplate;

	/**
	 * Only stored here; no setter in this class updates it when other fields change.
	 */
	private Date docAlterTime;

	@Override
	public Class getFormClass() {
		// Returns null, so this model declares no form class.
		return null;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getFdContentType() {
		return fdContentType;
	}

	public void setFdContentType(String fdContentType) {
		this.fdContentType = fdContentType;
	}

	public Long getFdImportance() {
		return fdImportance;
	}

	public void setFdImportance(Long fdImportance) {
		this.fdImportance = fdImportance;
	}

	public SysOrgPerson getFdAuthor() {
		return fdAuthor;
	}

	public void setFdAuthor(SysOrgPerson fdAuthor) {
		this.fdAuthor = fdAuthor;
	}

	public SysOrgElement getFdDepartment() {
		return fdDepartment;
	}

	public void setFdDepartment(SysOrgElement fdDepartment) {
		this.fdDepartment = fdDepartment;
	}

	public SysNewsTemplate getFdTemplate() {
		return fdTemplate;
	}

	public void setFdTemplate(SysNewsTemplate fdTemplate) {
		this.fdTemplate = fdTemplate;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}
}
