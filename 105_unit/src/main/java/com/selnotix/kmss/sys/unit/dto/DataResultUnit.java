/*
 * JAXB-mapped result envelope for organisation data sync, holding a status, a message and a list
 * of unit entries. formatXml marshals it into a result document in which the entries sit inside a
 * datas wrapper, each as a data element. Field access means the annotations on the fields, not the
 * getters, drive the mapping.
 */
package com.selnotix.kmss.sys.unit.dto;

import com.selnotix.kmss.sys.unit.util.JAXBUtil;

import java.io.StringWriter;
import java.util.List;

import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 同步组织数据结果
 *
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataResultUnit {

	@XmlElement(name = "status")
	private String status;// 请求结果

	@XmlElement(name = "msg")
	private String msg;// 请求返回的描述性信息

	/**
	 * JAXB leaves out the datas wrapper completely when units is null. An empty list gives an
	 * empty datas element instead.
	 */
	@XmlElementWrapper(name = "datas")
	@XmlElement(name = "data")
	private List<DataUnitSync> units;

	/**
	 * JAXB needs this no-argument constructor to create instances when unmarshalling.
	 */
	public DataResultUnit() {
		super();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<DataUnitSync> getUnits() {
		return units;
	}

	public void setUnits(List<DataUnitSync> units) {
		this.units = units;
	}

	/**
	 * Takes the marshaller for this class from JAXBUtil and writes into a fresh StringWriter.
	 * Unlike DataUnitSync.toString, any marshalling failure is thrown to the caller, not
	 * swallowed.
	 */
	public String formatXml() throws Exception {
		StringWriter stringWriter = new StringWriter();
        Marshaller marshaller = JAXBUtil.getMarshaller(DataResultUnit.class);
        marshaller.marshal(this, stringWriter);
        String xmlStr=stringWriter.toString();
        return xmlStr;
	}
}
