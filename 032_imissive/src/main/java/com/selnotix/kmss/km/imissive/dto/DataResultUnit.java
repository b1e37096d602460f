/*
 * Result document for unit synchronisation that pairs a status code and message with a wrapped
 * list of unit records and renders itself as XML. formatXml takes a marshaller for this class from
 * JAXBUtil and writes the object to an in-memory writer. The resulting document has a result root
 * with a datas element that holds one data element per unit.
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
 * 同步单位的返回结果
 *
 *
 *  &lt;result&gt;<br>
 * 	&lt;status&gt;消息码 查看错误消息码表&lt;/status&gt;<br>
 * 	&lt;msg&gt;成功就空 错误就返回错误消息代码&lt;/msg&gt;<br>
 * 	&lt;datas&gt;<br>
 * 	&lt;data&gt;单位XML列表&lt;/data&gt;<br>
 *  &lt;/datas&gt;<br>
 *
 */
@XmlRootElement(name="result")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType
public class DataResultUnit {

    @XmlElement(name = "status")
    private String status;

    @XmlElement(name="msg")
    private String msg;

    /**
     * Each DataUnitSync is written as a data element inside datas. Its own root name unit is
     * replaced by data, while its level attribute still appears on that element.
     */
    @XmlElementWrapper(name="datas")
    @XmlElement(name="data")
    private List<DataUnitSync> units;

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

    // 转为 xml文本
    public String formatXml() throws Exception {
        // The writer gathers the output in memory. Its content after marshal is the returned XML
        // text.
        StringWriter stringWriter = new StringWriter();
        // The marshaller comes from JAXBUtil for DataResultUnit. Any JAXB failure propagates to
        // the caller through the declared Exception.
        Marshaller marshaller = JAXBUtil.getMarshaller(DataResultUnit.class);
        // 转换为String
        marshaller.marshal(this, stringWriter);
        return stringWriter.toString();
    }
}
