/*
 * JAXB-mapped record of one organisation unit exchanged during sync. It carries identity, naming,
 * parent, hierarchy and coding fields, plus a level written as an XML attribute. Marshalled on its
 * own it becomes a unit root element; inside DataResultUnit the same fields appear under each data
 * element, because the wrapper's element name overrides the root name. toString renders the object
 * as XML through JAXBUtil, not as a field list.
 */
package com.selnotix.kmss.sys.unit.dto;

import com.selnotix.kmss.sys.unit.util.JAXBUtil;

import java.io.StringWriter;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 同步组织数据
 *
 */
@XmlRootElement(name = "unit")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataUnitSync {

	/**
	 * Written as an attribute of the element, not as a child element. A null level produces no
	 * attribute at all.
	 */
	@XmlAttribute(name="level")
	private String level;

	/**
	 * Every element here is optional in the output: none is marked nillable or required, so JAXB
	 * simply leaves out any null field.
	 */
	@XmlElement(name = "fdId")
	private String fdId;// 组织Id

	@XmlElement(name = "fdName")
	private String fdName;// 组织名称

	@XmlElement(name = "fdCode")
	private String fdCode;// 组织code

	@XmlElement(name = "fdAddress")
	private String fdAddress;// 地址

	@XmlElement(name = "fdMail")
	private String fdMail;// 邮箱

	/**
	 * A boxed Integer, so an unset order is left out of the XML instead of being written as 0.
	 */
	@XmlElement(name = "fdOrder")
	private Integer fdOrder;// 排序号

	@XmlElement(name = "fdParentId")
	private String fdParentId;// 父结构Id

	@XmlElement(name = "fdParentName")
	private String fdParentName;// 父机构Name

	@XmlElement(name = "fdShortName")
	private String fdShortName;// 简称

	/**
	 * A boxed Boolean, so a null value leaves the element out and keeps unknown distinct from
	 * false.
	 */
	@XmlElement(name = "fdIsAvailable")
	private Boolean fdIsAvailable;// 是否有效

	@XmlElement(name = "fdHierarchyId")
	private String fdHierarchyId; // 机构层级码

	/** 统一社会信用代码 */
	@XmlElement(name = "fdSocialCreditCode")
	private String fdSocialCreditCode;

	/** 隶属人代码 */
	@XmlElement(name = "fdPronounsCode")
	private String fdPronounsCode;

	/** 中心组织标识码 */
	@XmlElement(name = "fdCenterCode")
	private String fdCenterCode;

	/** 绝对组织代码 */
	@XmlElement(name = "fdAbsoluteCode")
	private String fdAbsoluteCode;

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdCode() {
		return fdCode;
	}

	public void setFdCode(String fdCode) {
		this.fdCode = fdCode;
	}

	public String getFdAddress() {
		return fdAddress;
	}

	public void setFdAddress(String fdAddress) {
		this.fdAddress = fdAddress;
	}

	public String getFdMail() {
		return fdMail;
	}

	public void setFdMail(String fdMail) {
		this.fdMail = fdMail;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdParentId() {
		return fdParentId;
	}

	public void setFdParentId(String fdParentId) {
		this.fdParentId = fdParentId;
	}

	public String getFdParentName() {
		return fdParentName;
	}

	public void setFdParentName(String fdParentName) {
		this.fdParentName = fdParentName;
	}

	public String getFdShortName() {
		return fdShortName;
	}

	public void setFdShortName(String fdShortName) {
		this.fdShortName = fdShortName;
	}

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	public String getFdHierarchyId() {
		return fdHierarchyId;
	}

	public void setFdHierarchyId(String fdHierarchyId) {
		this.fdHierarchyId = fdHierarchyId;
	}

	public String getFdSocialCreditCode() {
		return fdSocialCreditCode;
	}

	public void setFdSocialCreditCode(String fdSocialCreditCode) {
		this.fdSocialCreditCode = fdSocialCreditCode;
	}

	public String getFdPronounsCode() {
		return fdPronounsCode;
	}

	public void setFdPronounsCode(String fdPronounsCode) {
		this.fdPronounsCode = fdPronounsCode;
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

	/**
	 * Returns the XML form of this unit, or null when marshalling throws JAXBException. The
	 * exception is only printed to standard error, so code that logs or concatenates this value
	 * can get the text null with no other sign of failure.
	 */
	@Override
	public String toString() {
		StringWriter stringWriter = new StringWriter();
		// Starts as null so the failure path returns null.
		String xmlStr = null;
		try {
			// Uses the two-argument form of getMarshaller with true, whereas
			// DataResultUnit.formatXml calls the one-argument form.
			Marshaller marshaller = JAXBUtil.getMarshaller(DataUnitSync.class,
					true);
			marshaller.marshal(this, stringWriter);
			xmlStr = stringWriter.toString();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return xmlStr;
	};
}
