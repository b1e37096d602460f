package com.selnotix.kmss.third.ekp.java.notify.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>updateTodo complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="updateTodo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://webservice.notify.sys.kmss.selnotix.com/}notifyTodoUpdateContext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateTodo", propOrder = {
    "arg0"
})
public class UpdateTodo {

    // With FIELD access and no @XmlElement, the element name is the field name, so renaming arg0
    // changes the request format. It must also stay listed in propOrder.
    protected NotifyTodoUpdateContext arg0;

    /**
     * 获取arg0属性的值。
     * 
     * @return
     *     possible object is
     *     {@link NotifyTodoUpdateContext }
     *     
     */
    public NotifyTodoUpdateContext getArg0() {
        // Returns null when the request carries no arg0 element, since the schema marks it
        // minOccurs="0".
        return arg0;
    }

    /**
     * 设置arg0属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link NotifyTodoUpdateContext }
     *     
     */
    public void setArg0(NotifyTodoUpdateContext value) {
        this.arg0 = value;
    }

}
