package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>notifyTodoAppResult complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType name="notifyTodoAppResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="returnState" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "notifyTodoAppResult", propOrder = {
    "message",
    "returnState"
})
public class NotifyTodoAppResult {

    // Null when the reply carries no message element.
    protected String message;
    // Required by the schema, so it is always written. As an int it defaults to 0 when never set,
    // so an unset result reads the same as a returned 0.
    protected int returnState;

    /**
     * 获取message属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置message属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * 获取returnState属性的值。
     * 
     */
    public int getReturnState() {
        // Never null. A missing element yields 0, not an error.
        return returnState;
    }

    /**
     * 设置returnState属性的值。
     * 
     */
    public void setReturnState(int value) {
        this.returnState = value;
    }

}
