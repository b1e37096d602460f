/*
 * Result document with a status, a message and a wrapped list of envelopes that can render itself
 * as XML. The envelopes sit inside one datas element, one data element each. formatXml marshals
 * the whole object with a marshaller that JAXBUtil provides for this class.
 */
package com.selnotix.kmss.km.imissive.dto;

import com.selnotix.kmss.km.imissive.util.JAXBUtil;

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
 * 公文交换查询接口带附件返回码<br><br>
 * 
 *  &lt;result&gt;<br>
 * 	&lt;status&gt;消息码 查看错误消息码表&lt;/status&gt;<br>
 * 	&lt;msg&gt;成功就空 错误就返回错误消息代码&lt;/msg&gt;<br>
 * 	&lt;datas&gt;<br>
 * 	&lt;data&gt;带附件回执信封XML&lt;/data&gt;<br>
 *  &lt;/datas&gt;<br>
 *  &lt;/result&gt;<br>
 * 
 */
@XmlRootElement(name="result")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataResultOfc {
	
	@XmlElement(name = "status")
	private String status;
	
	@XmlElement(name="msg")
	private String msg;
	
	/**
	 * The wrapper produces a single datas element around the items. Each DataMissiveOfcEnvelope is
	 * written under the element name data rather than its own root name.
	 */
	@XmlElementWrapper(name="datas")
	@XmlElement(name="data")
	private List<DataMissiveOfcEnvelope> ofcEnvelopes;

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

	public List<DataMissiveOfcEnvelope> getOfcEnvelopes() {
		return ofcEnvelopes;
	}

	public void setOfcEnvelopes(List<DataMissiveOfcEnvelope> ofcEnvelopes) {
		this.ofcEnvelopes = ofcEnvelopes;
	}
	
	/**
	 * 转为XML文本
	 */
	public String formatXml() throws Exception {
		// The writer collects the marshalled text in memory. Its content after marshal is the
		// complete XML returned to the caller.
		StringWriter stringWriter = new StringWriter();
		// Whatever output properties apply come from the marshaller JAXBUtil returns. A JAXB
		// failure here or in marshal propagates to the caller through the declared Exception.
		Marshaller marshaller = JAXBUtil.getMarshaller(DataResultOfc.class);
		// 转换为String
		marshaller.marshal(this, stringWriter);
		return stringWriter.toString();
	}
}
