package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getCategoriesResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="getCategoriesResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://webservice.tag.sys.kmss.selnotix.com/}tagGetResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCategoriesResponse", propOrder = {
    "_return"
})
public class GetCategoriesResponse {

    // "return" cannot be a Java identifier, hence the "_return" field and the explicit element
    // name. This operation answers with a TagGetResult, a string list plus returnState. getGroups
    // answers with a TagResult instead.
    @XmlElement(name = "return")
    protected TagGetResult _return;

    /**
     * Gets the value of the return property.
     * 
     * @return possible object is {@link TagGetResult }
     * 
     */
    public TagGetResult getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value allowed object is {@link TagGetResult }
     * 
     */
    public void setReturn(TagGetResult value) {
        this._return = value;
    }

}
