/*
 * XML form of one unit record from unit synchronisation. It has a level attribute and elements for
 * identifier, name, code, address, mail, order, parent, short name, availability, hierarchy and
 * exchange centre, each named after its field. As a root element named unit it can be marshalled
 * alone, and toString does exactly that. Inside DataResultUnit the same object appears under the
 * element name data.
 */
package com.selnotix.kmss.km.imissive.dto;

import com.selnotix.kmss.km.imissive.util.JAXBUtil;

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
 * 同步单位的结果
 *
 */
@XmlRootElement(name="unit")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataUnitSync {

	/**
	 * Written as an attribute of the enclosing element, not as a child element.
	 */
	@XmlAttribute(name = "level")
	private String level;

	@XmlElement(name="fdId")
	private String fdId;

	@XmlElement(name="fdName")
	private String fdName;

	@XmlElement(name="fdCode")
	private String fdCode;

	@XmlElement(name="fdAddress")
	private String fdAddress;

	@XmlElement(name="fdMail")
	private String fdMail;

	/**
	 * Wrapper types let order and availability be absent. A null Integer or Boolean writes no
	 * element, whereas 0 or false would write one.
	 */
	@XmlElement(name="fdOrder")
	private Integer fdOrder;

	@XmlElement(name="fdParentId")
	private String fdParentId;

	@XmlElement(name="fdParentName")
	private String fdParentName;

	@XmlElement(name="fdShortName")
	private String fdShortName;

	/**
	 * Boolean values are written as the XML text true or false.
	 */
	@XmlElement(name="fdIsAvailable")
	private Boolean fdIsAvailable;

	@XmlElement(name="fdHierarchyId")
	private String fdHierarchyId;

	@XmlElement(name="fdCenterCode")
	private String fdCenterCode;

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

	public String getFdCenterCode() {
		return fdCenterCode;
	}

	public void setFdCenterCode(String fdCenterCode) {
		this.fdCenterCode = fdCenterCode;
	}

	/**
	 * Returns the marshalled XML instead of a field listing, so every string concatenation or log
	 * call on this object runs a full JAXB marshal.
	 */
	@Override
	public String toString() {
		StringWriter stringWriter = new StringWriter();
		// Stays null if marshalling throws a JAXBException, so in that case toString returns null
		// after printing the stack trace.
		String xmlStr = null;
		// Only JAXBException is caught. Runtime exceptions from JAXBUtil or marshal still reach
		// the caller.
		try {
			Marshaller marshaller = JAXBUtil.getMarshaller(DataUnitSync.class);
			// 转换为String
			marshaller.marshal(this, stringWriter);
			xmlStr = stringWriter.toString();
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return xmlStr;
	}
		
}
