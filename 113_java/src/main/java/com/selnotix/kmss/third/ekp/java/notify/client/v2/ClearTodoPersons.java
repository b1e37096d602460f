package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>clearTodoPersons complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="clearTodoPersons">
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
@XmlType(name = "clearTodoPersons", propOrder = {
    "arg0"
})
public class ClearTodoPersons {

    // The element name comes straight from this field name, so renaming it changes the wire
    // format. The name must also stay listed in propOrder.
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
        // Returns null when the request leaves out arg0, since the schema marks it minOccurs="0".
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
