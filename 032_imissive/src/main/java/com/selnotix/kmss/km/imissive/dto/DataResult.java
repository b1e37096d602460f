/*
 * Holds the JAXB-bound reply of the document exchange interface, marshalled as a result root
 * element with status and msg children. With FIELD access JAXB binds the private fields directly,
 * so the getters and setters are only for Java callers.
 */
package com.selnotix.kmss.km.imissive.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 公文交换接口返回码: &lt;result&gt;&lt;status&gt;消息码&lt;/status&gt;&lt;msg&gt;错误消息&lt;/msg&gt;&lt;/result&gt;
 */
@XmlRootElement(name = "result")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataResult {

	@XmlElement(name = "status")
	private String status;

	@XmlElement(name = "msg")
	private String msg;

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
}
