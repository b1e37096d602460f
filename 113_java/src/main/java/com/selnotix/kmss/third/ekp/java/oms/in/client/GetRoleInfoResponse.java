package com.selnotix.kmss.third.ekp.java.oms.in.client;

import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 获取角色基本信息
 * 
 * <p>Java class for getRoleInfoResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getRoleInfoResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://out.webservice.organization.sys.kmss.selnotix.com/}sysSynchroOrgResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRoleInfoResponse", propOrder = {
    "_return"
})
public class GetRoleInfoResponse {

    // Java reserves return, so the field is _return and @XmlElement maps it to the element
    // "return". propOrder keeps the field name _return. The field is null when the reply has no
    // return element.
    @XmlElement(name = "return")
    protected SysSynchroOrgResult _return;

    /**
     * 获取return属性的值。
     * 
     * @return
     *     possible object is
     *     {@link SysSynchroOrgResult }
     *     
     */
    public SysSynchroOrgResult getReturn() {
        // The result may be null, so check it.
        return _return;
    }

    /**
     * 设置return属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link SysSynchroOrgResult }
     *     
     */
    public void setReturn(SysSynchroOrgResult value) {
        this._return = value;
    }

}
