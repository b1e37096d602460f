package com.selnotix.kmss.third.ekp.java.oms.in.client;

import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroGetOrgInfoContext;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for getOrgStaffingLevelInfo complex type.
 *
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 *
 * <pre>
 * &lt;complexType name="getOrgStaffingLevelInfo"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="arg0" type="{http://out.webservice.organization.sys.kmss.selnotix.com/}sysSynchroGetOrgInfoContext" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *  
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getOrgStaffingLevelInfo", propOrder = {
    "arg0"
})
public class GetOrgStaffingLevelInfo {

    // Field access makes arg0 serve as both the element name and the propOrder entry, so they
    // change together. The schema marks it optional, so it is null when the request does not carry
    // it.
    protected SysSynchroGetOrgInfoContext arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link SysSynchroGetOrgInfoContext }
     *     
     */
    public SysSynchroGetOrgInfoContext getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link SysSynchroGetOrgInfoContext }
     *     
     */
    public void setArg0(SysSynchroGetOrgInfoContext value) {
        // The reference is stored as given. Null leaves the element out of the request.
        this.arg0 = value;
    }

}
