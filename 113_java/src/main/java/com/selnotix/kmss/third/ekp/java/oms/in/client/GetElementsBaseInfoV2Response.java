package com.selnotix.kmss.third.ekp.java.oms.in.client;

import com.selnotix.kmss.sys.organization.webservice.out.SysSynchroOrgResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 获取上次导出后到目前为止的全量数据，供第三方定时更新组织架构使用。包括人员全量数据、部门全量数据、岗位全量数据。。
 * 
 * <p>Java class for getElementsBaseInfoV2Response complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getElementsBaseInfoV2Response">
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
@XmlType(name = "getElementsBaseInfoV2Response", propOrder = {
    "_return"
})
public class GetElementsBaseInfoV2Response {

    // Because return is a Java keyword, the field is _return and @XmlElement restores the element
    // name "return". propOrder must keep the field name _return. The value is null when the reply
    // omits the element, and the result type is shared with the V1 call.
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
        // The value may be null, so check it before use.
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
