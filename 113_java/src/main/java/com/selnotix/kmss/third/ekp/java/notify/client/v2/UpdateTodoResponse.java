package com.selnotix.kmss.third.ekp.java.notify.client.v2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for updateTodoResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="updateTodoResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://ekpj.webservice.notify.sys.kmss.selnotix.com/}notifyTodoAppResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateTodoResponse", propOrder = { "_return" })
public class UpdateTodoResponse {

	// Java forbids a field named return, so the field is _return and @XmlElement keeps the element
	// name return. propOrder lists the Java name, so a rename must update both.
	@XmlElement(name = "return")
	protected NotifyTodoAppResult _return;

	/**
	 * Gets the value of the return property.
	 * 
	 * @return possible object is {@link NotifyTodoAppResult }
	 * 
	 */
	public NotifyTodoAppResult getReturn() {
		return _return;
	}

	/**
	 * Sets the value of the return property.
	 * 
	 * @param value
	 *            allowed object is {@link NotifyTodoAppResult }
	 * 
	 */
	public void setReturn(NotifyTodoAppResult value) {
		this._return = value;
	}

}
