package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>setPersonsDone complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="setPersonsDone">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://ekpj.webservice.notify.sys.kmss.selnotix.com/}notifyTodoClearContext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "setPersonsDone", propOrder = {
    "arg0"
})
public class SetPersonsDone {

    // Under FIELD access the field name is the element name. Renaming arg0 breaks the request, and
    // propOrder must keep listing it.
    protected NotifyTodoClearContext arg0;

    /**
     * 获取arg0属性的值。
     * 
     * @return
     *     possible object is
     *     {@link NotifyTodoClearContext }
     *     
     */
    public NotifyTodoClearContext getArg0() {
        // Returns null when the request carries no arg0, as minOccurs="0" allows.
        return arg0;
    }

    /**
     * 设置arg0属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link NotifyTodoClearContext }
     *     
     */
    public void setArg0(NotifyTodoClearContext value) {
        this.arg0 = value;
    }

}
