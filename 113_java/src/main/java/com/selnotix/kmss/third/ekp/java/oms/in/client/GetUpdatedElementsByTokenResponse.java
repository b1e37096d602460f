package com.selnotix.kmss.third.ekp.java.oms.in.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 获取上次导出后到目前为止的增量和全量数据，供第三方实时更新组织架构使用。包括人员、部门、组织群、通用岗位、职级、角色、角色代码维护、角色机构类别、角色线、角色线-角色关联、角色人员
 *           
 * 
 * <p>Java class for getUpdatedElementsByTokenResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="getUpdatedElementsByTokenResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://out.webservice.organization.sys.kmss.selnotix.com/}sysSynchroOrgTokenResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUpdatedElementsByTokenResponse", propOrder = {
    "_return"
})
public class GetUpdatedElementsByTokenResponse {

    // This is the only wrapper here whose result type is SysSynchroOrgTokenResult. Java reserves
    // return, so the field is _return and @XmlElement maps it to "return". propOrder must keep
    // _return. The field is null when the reply omits the element.
    @XmlElement(name = "return")
    protected SysSynchroOrgTokenResult _return;

    /**
     * 获取return属性的值。
     * 
     * @return
     *     possible object is
     *     {@link SysSynchroOrgTokenResult }
     *     
     */
    public SysSynchroOrgTokenResult getReturn() {
        // The result may be null, so check it before use.
        return _return;
    }

    /**
     * 设置return属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link SysSynchroOrgTokenResult }
     *     
     */
    public void setReturn(SysSynchroOrgTokenResult value) {
        this._return = value;
    }

}
