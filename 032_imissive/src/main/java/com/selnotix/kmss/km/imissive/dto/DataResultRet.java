/*
 * Result document pairing a status code and message with a wrapped list of receipt envelopes, able
 * to render itself as XML. It shares the root name result with DataResultOfc and DataResultUnit,
 * so the root element alone does not show which class produced a document. formatXml marshals with
 * a JAXBUtil marshaller bound to this class.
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
 * 对方系统提交回执
 *
 *
 *  &lt;result&gt;<br>
 * 	&lt;status&gt;消息码 查看错误消息码表&lt;/status&gt;<br>
 * 	&lt;msg&gt;成功就空 错误就返回错误消息代码&lt;/msg&gt;<br>
 * 	&lt;datas&gt;<br>
 * 	&lt;data&gt;回执信封列表XML&lt;/data&gt;<br>
 *  &lt;/datas&gt;<br>
 *
 */
@XmlRootElement(name="result")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataResultRet {

    @XmlElement(name = "status")
    private String status;

    @XmlElement(name="msg")
    private String msg;

    /**
     * Each DataMissiveRetEnvelope is written as a data element inside datas. Its 公文传输信封 root name
     * is replaced by data, while its version, reqType and fromType attributes stay on that
     * element.
     */
    @XmlElementWrapper(name="datas")
    @XmlElement(name="data")
    private List<DataMissiveRetEnvelope> retEnvelopes;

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

	public List<DataMissiveRetEnvelope> getRetEnvelopes() {
		return retEnvelopes;
	}

	public void setRetEnvelopes(List<DataMissiveRetEnvelope> retEnvelopes) {
		this.retEnvelopes = retEnvelopes;
	}
    
    // 转为 xml文本
    public String formatXml() throws Exception {
        // The result is built in memory. The full XML document is returned as one string.
        StringWriter stringWriter = new StringWriter();
        // The marshaller is bound to DataResultRet, so nested envelope, body and unit types are
        // reached through the field types. Failures propagate as the declared Exception.
        Marshaller marshaller = JAXBUtil.getMarshaller(DataResultRet.class);
        // 转换为String
        marshaller.marshal(this, stringWriter);
        return stringWriter.toString();
    }

}
