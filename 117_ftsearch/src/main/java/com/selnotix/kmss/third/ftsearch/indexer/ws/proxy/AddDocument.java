package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>addDocument complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="addDocument">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="indexResBean" minOccurs="0"/>
 *         &lt;element name="arg1" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addDocument", propOrder = {
    "arg0",
    "arg1"
})
public class AddDocument {

    // This is the request wrapper for addDocument. propOrder puts arg0 before arg1 in the XML.
    // Both elements are minOccurs=0, so either field may be null after unmarshalling.
    protected IndexResBean arg0;
    // This field is sent as base64Binary text. A zero-length array still produces an empty
    // element, while null produces no element.
    protected byte[] arg1;

    /**
     * 获取arg0属性的值。
     * 
     * @return
     *     possible object is
     *     {@link IndexResBean }
     *     
     */
    public IndexResBean getArg0() {
        return arg0;
    }

    /**
     * 设置arg0属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link IndexResBean }
     *     
     */
    public void setArg0(IndexResBean value) {
        this.arg0 = value;
    }

    /**
     * 获取arg1属性的值。
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getArg1() {
        return arg1;
    }

    /**
     * 设置arg1属性的值。
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setArg1(byte[] value) {
        this.arg1 = value;
    }

}
