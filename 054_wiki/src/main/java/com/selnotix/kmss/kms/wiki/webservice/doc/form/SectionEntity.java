/*
 * Plain carrier of one section of a wiki document in service requests: title, content and an order
 * number.
 */
package com.selnotix.kmss.kms.wiki.webservice.doc.form;

/**
 * 百科文档的一个段落
 */
public class SectionEntity {

	/**
	 * 段落标题
	 */
	private String sectionTitle;

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}

	/**
	 * 段落内容
	 */
	private String sectionContent;

	public String getSectionContent() {
		return sectionContent;
	}

	public void setSectionContent(String sectionContent) {
		this.sectionContent = sectionContent;
	}

	/**
	 * 排序号
	 */
	private String fdOrder;

	/**
	 * The order number is held as text here, not as the Integer that the catalogue models use.
	 */
	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}
}
