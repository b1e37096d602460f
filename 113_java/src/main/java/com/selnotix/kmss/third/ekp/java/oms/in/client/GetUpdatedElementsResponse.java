package com.selnotix.kmss.third.ekp.java.oms.in.client;

import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 获取上次导出后到目前为止的全量数据，供第三方定时更新组织架构使用。
 * 
 * <p>Java class for getUpdatedElementsResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getUpdatedElementsResponse">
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
@XmlType(name = "getUpdatedElementsResponse", propOrder = {
    "_return"
})
public class GetUpdatedElementsResponse {

    // The field cannot be named return, so it is _return and @XmlElement maps it to the element
    // "return". propOrder must list the field name _return, not the element name. The field is
    // null when the response has no return element.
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
        // The result may be null, so check it first.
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
