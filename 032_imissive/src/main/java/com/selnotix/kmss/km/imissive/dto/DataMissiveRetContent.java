/*
 * Carries a reply to an earlier document message: the original message's identifier, a business
 * type, a time, an opinion text, a sign type and fdDeliverType. All of them are bound by field
 * access.
 */
package com.selnotix.kmss.km.imissive.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataMissiveRetContent {

	@XmlElement(name = "原报文标识")
	protected String fdUnid;

	@XmlElement(name = "业务类型")
	protected String fdBizType;

	/**
	 * JAXB writes this as an xs:dateTime value.
	 */
	@XmlElement(name = "时间")
	protected Date fdTime;

	@XmlElement(name = "意见")
	protected String fdContent;

	@XmlElement(name = "签收类型")
	protected String fdSignType;

	/**
	 * The field is named fdDeliverType but is bound to 意见类型, the element name DataAuditNote uses
	 * for fdOpinionType; other systems see the XML name, not the field name.
	 */
	@XmlElement(name = "意见类型")
	protected String fdDeliverType;

	public String getFdUnid() {
		return fdUnid;
	}

	public void setFdUnid(String fdUnid) {
		this.fdUnid = fdUnid;
	}

	public String getFdBizType() {
		return fdBizType;
	}

	public void setFdBizType(String fdBizType) {
		this.fdBizType = fdBizType;
	}

	public Date getFdTime() {
		return fdTime;
	}

	public void setFdTime(Date fdTime) {
		this.fdTime = fdTime;
	}

	public String getFdContent() {
		return fdContent;
	}

	public void setFdContent(String fdContent) {
		this.fdContent = fdContent;
	}

	public String getFdSignType() {
		return fdSignType;
	}

	public void setFdSignType(String fdSignType) {
		this.fdSignType = fdSignType;
	}

	public String getFdDeliverType() {
		return fdDeliverType;
	}

	public void setFdDeliverType(String fdDeliverType) {
		this.fdDeliverType = fdDeliverType;
	}
}
