package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import com.selnotix.kmss.sys.notify.webservice.ekpj.NotifyTodoUpdateContext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for updateTodo complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="updateTodo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://ekpj.webservice.notify.sys.kmss.selnotix.com/}notifyTodoUpdateContext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateTodo", propOrder = { "arg0" })
public class UpdateTodo {

	// Field access binds this field as the arg0 element. The schema marks it optional
	// (minOccurs=0), so leaving it null sends the request without the update context.
	protected NotifyTodoUpdateContext arg0;

	/**
	 * Gets the value of the arg0 property.
	 * 
	 * @return possible object is {@link NotifyTodoUpdateContext }
	 * 
	 */
	public NotifyTodoUpdateContext getArg0() {
		return arg0;
	}

	/**
	 * Sets the value of the arg0 property.
	 * 
	 * @param value
	 *            allowed object is {@link NotifyTodoUpdateContext }
	 * 
	 */
	public void setArg0(NotifyTodoUpdateContext value) {
		this.arg0 = value;
	}

}
