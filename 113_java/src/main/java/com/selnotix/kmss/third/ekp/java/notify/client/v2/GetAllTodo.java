package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>getAllTodo complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="getAllTodo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://ekpj.webservice.notify.sys.kmss.selnotix.com/}notifyTodoGetAllContext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAllTodo", propOrder = {
    "arg0"
})
public class GetAllTodo {

    // The field name is the element name under FIELD access. Renaming it breaks the request, and
    // propOrder must list it.
    protected NotifyTodoGetAllContext arg0;

    /**
     * 获取arg0属性的值。
     * 
     * @return
     *     possible object is
     *     {@link NotifyTodoGetAllContext }
     *     
     */
    public NotifyTodoGetAllContext getArg0() {
        // Returns null when the request has no arg0, which minOccurs="0" allows.
        return arg0;
    }

    /**
     * 设置arg0属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link NotifyTodoGetAllContext }
     *     
     */
    public void setArg0(NotifyTodoGetAllContext value) {
        this.arg0 = value;
    }

}
