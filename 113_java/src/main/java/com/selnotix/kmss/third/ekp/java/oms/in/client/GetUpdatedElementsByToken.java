package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getUpdatedElementsByToken complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="getUpdatedElementsByToken"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="arg0" type="{http://out.webservice.organization.sys.kmss.selnotix.com/}sysSynchroGetOrgInfoTokenContext" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUpdatedElementsByToken", propOrder = {
    "arg0"
})
public class GetUpdatedElementsByToken {

    // This field takes the token context type, not the plain context used by getUpdatedElements.
    // Field access makes arg0 the element name and the propOrder entry. The schema marks it
    // optional, so it is null when omitted.
    protected SysSynchroGetOrgInfoTokenContext arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link SysSynchroGetOrgInfoTokenContext }
     *     
     */
    public SysSynchroGetOrgInfoTokenContext getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link SysSynchroGetOrgInfoTokenContext }
     *     
     */
    public void setArg0(SysSynchroGetOrgInfoTokenContext value) {
        // The reference is stored as given. Null leaves the element out of the request.
        this.arg0 = value;
    }

}
