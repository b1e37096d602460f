package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getElementsBaseInfoV2 complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="getElementsBaseInfoV2"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="arg0" type="{http://out.webservice.organization.sys.kmss.selnotix.com/}sysSynchroGetOrgBaseInfoContextV2" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getElementsBaseInfoV2", propOrder = {
    "arg0"
})
public class GetElementsBaseInfoV2 {

    // This field takes the V2 context type, unlike getElementsBaseInfo. Field access makes arg0
    // the element name and the propOrder entry, so they must be renamed together. The schema marks
    // it optional, so it is null when omitted.
    protected SysSynchroGetOrgBaseInfoContextV2 arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link SysSynchroGetOrgBaseInfoContextV2 }
     *     
     */
    public SysSynchroGetOrgBaseInfoContextV2 getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link SysSynchroGetOrgBaseInfoContextV2 }
     *     
     */
    public void setArg0(SysSynchroGetOrgBaseInfoContextV2 value) {
        // The reference is stored as given. Null leaves the element out of the request.
        this.arg0 = value;
    }

}
