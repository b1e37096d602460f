/*
 * Plain bean carrying a wiki document's category name, subject, author name, publish time and URL
 * as strings, together with its list of sections.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.form;

import java.util.ArrayList;
import java.util.List;

public class WikiDocEntity {

	private String fdCategoryName;

	private String docSubject;

	private String autherName;

	/**
	 * Held as a plain string; nothing here parses or checks it, so its format is whatever the code
	 * filling it chooses.
	 */
	private String docPublishTime;

	private String docUrl;
	
	/**
	 * Starts empty rather than null. The getter hands out this same list, so changes made through
	 * it alter the entity.
	 */
	private List<SectionEntity> sectionEntites = new ArrayList<SectionEntity>();

	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}

	public String getAutherName() {
		return autherName;
	}

	public void setAutherName(String autherName) {
		this.autherName = autherName;
	}

	public List<SectionEntity> getSectionEntites() {
		return sectionEntites;
	}

	public void setSectionEntites(List<SectionEntity> sectionEntites) {
		this.sectionEntites = sectionEntites;
	}

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public String getDocPublishTime() {
		return docPublishTime;
	}

	public void setDocPublishTime(String docPublishTime) {
		this.docPublishTime = docPublishTime;
	}
}
