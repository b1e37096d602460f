/*
 * Identity of an organisational unit, used for the sender and for each receiver in an envelope
 * body. Its identifier, name, description, business ID, unit type, exchange centre code and
 * absolute code path are child elements bound by JAXB field access. It has no root element
 * annotation, so it is marshalled only inside an enclosing object.
 */
package com.selnotix.kmss.km.imissive.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 单位身份
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataUnitOrg {

	@XmlElement(name = "身份标识")
	protected String fdUnid;

	@XmlElement(name = "身份名称")
	protected String fdName;

	@XmlElement(name = "身份描述")
	protected String fdDec;

	/**
	 * A field left null produces no element in the output, so a unit can be sent with only some of
	 * these seven values set.
	 */
	@XmlElement(name = "业务ID")
	protected String fdBizId;
	
	@XmlElement(name = "单位类型")
	protected String fdUnitType;
	
	/**
	 * Named 所属交换中心编码 here but fdCenterCode in DataUnitSync. Values move between the two classes
	 * only through code that copies them.
	 */
	@XmlElement(name = "所属交换中心编码")
	protected String fdCenterCode;

	@XmlElement(name = "单位编码绝对路径")
	protected String fdAbsoluteCode;
	
	public String getFdUnid() {
		return fdUnid;
	}

	public void setFdUnid(String fdUnid) {
		this.fdUnid = fdUnid;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdDec() {
		return fdDec;
	}

	public void setFdDec(String fdDec) {
		this.fdDec = fdDec;
	}

	public String getFdBizId() {
		return fdBizId;
	}

	public void setFdBizId(String fdBizId) {
		this.fdBizId = fdBizId;
	}

	public String getFdUnitType() {
		return fdUnitType;
	}

	public void setFdUnitType(String fdUnitType) {
		this.fdUnitType = fdUnitType;
	}

	public String getFdCenterCode() {
		return fdCenterCode;
	}

	public void setFdCenterCode(String fdCenterCode) {
		this.fdCenterCode = fdCenterCode;
	}

	public String getFdAbsoluteCode() {
		return fdAbsoluteCode;
	}

	public void setFdAbsoluteCode(String fdAbsoluteCode) {
		this.fdAbsoluteCode = fdAbsoluteCode;
	}
}
