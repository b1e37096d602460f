/*
 * Carries one approval opinion attached to a document message as a JAXB-bound bean. Every field is
 * a String mapped by field access to a Chinese-named child element. None is marked required, so
 * any of them may be null and is then left out of the output.
 */
package com.selnotix.kmss.km.imissive.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataAuditNote {

	@XmlElement(name = "唯一标识")
	protected String fdUnid;
	
	/**
	 * The field is spelled fdApprovalRecodeId and its getter and setter use the same spelling, so
	 * a rename touches all three; the XML element name is set separately and would not change.
	 */
	@XmlElement(name = "意见Id")
	protected String fdApprovalRecodeId;

	/**
	 * Unlike the Date fields in DataMissiveRetContent and DataMissiveOfcContent, this time is a
	 * plain String that JAXB copies through without parsing, so its format is whatever the
	 * producer wrote.
	 */
	@XmlElement(name = "审批时间")
	protected String fdApprovalTime;

	@XmlElement(name = "审批人")
	protected String fdApprover;

	@XmlElement(name = "审批人部门")
	protected String fdApproverDept;

	@XmlElement(name = "意见内容")
	protected String fdContent;

	/**
	 * DataMissiveRetContent binds its fdDeliverType field to this same element name.
	 */
	@XmlElement(name = "意见类型")
	protected String fdOpinionType;

	@XmlElement(name = "模块ID")
	protected String fdModelId;

	@XmlElement(name = "模块Name")
	protected String fdModelName;
	
	@XmlElement(name = "单位编码")
	protected String fdUnitCode;

	public String getFdUnid() {
		return fdUnid;
	}

	public void setFdUnid(String fdUnid) {
		this.fdUnid = fdUnid;
	}

	public String getFdApprovalRecodeId() {
		return fdApprovalRecodeId;
	}

	public void setFdApprovalRecodeId(String fdApprovalRecodeId) {
		this.fdApprovalRecodeId = fdApprovalRecodeId;
	}

	public String getFdApprovalTime() {
		return fdApprovalTime;
	}

	public void setFdApprovalTime(String fdApprovalTime) {
		this.fdApprovalTime = fdApprovalTime;
	}

	public String getFdApprover() {
		return fdApprover;
	}

	public void setFdApprover(String fdApprover) {
		this.fdApprover = fdApprover;
	}

	public String getFdApproverDept() {
		return fdApproverDept;
	}

	public void setFdApproverDept(String fdApproverDept) {
		this.fdApproverDept = fdApproverDept;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdOpinionType() {
		return fdOpinionType;
	}

	public void setFdOpinionType(String fdOpinionType) {
		this.fdOpinionType = fdOpinionType;
	}

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}

	public String getFdUnitCode() {
		return fdUnitCode;
	}

	public void setFdUnitCode(String fdUnitCode) {
		this.fdUnitCode = fdUnitCode;
	}
}
