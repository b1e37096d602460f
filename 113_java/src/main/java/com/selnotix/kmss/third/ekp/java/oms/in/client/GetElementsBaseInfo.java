package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getElementsBaseInfo complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="getElementsBaseInfo"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="arg0" type="{http://out.webservice.organization.sys.kmss.selnotix.com/}sysSynchroGetOrgBaseInfoContext" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getElementsBaseInfo", propOrder = {
    "arg0"
})
public class GetElementsBaseInfo {

    // Field access makes arg0 both the XML element name and the propOrder entry, so the two must
    // be renamed together. The schema marks it optional, so it stays null when the request omits
    // it.
    protected SysSynchroGetOrgBaseInfoContext arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link SysSynchroGetOrgBaseInfoContext }
     *     
     */
    public SysSynchroGetOrgBaseInfoContext getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link SysSynchroGetOrgBaseInfoContext }
     *     
     */
    public void setArg0(SysSynchroGetOrgBaseInfoContext value) {
        // The reference is stored as given. A null value leaves the element out of the marshalled
        // request.
        this.arg0 = value;
    }

}
