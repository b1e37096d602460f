package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getIsSpecialByTagsResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="getIsSpecialByTagsResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="return" type="{http://webservice.tag.sys.kmss.selnotix.com/}tagResult" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getIsSpecialByTagsResponse", propOrder = {
    "_return"
})
public class GetIsSpecialByTagsResponse {

    // The tag check answers with a TagResult, so its outcome can only be carried in message and
    // returnState. The field is "_return" because "return" is reserved, and the annotation keeps
    // the wire name.
    @XmlElement(name = "return")
    protected TagResult _return;

    /**
     * Gets the value of the return property.
     * 
     * @return possible object is {@link TagResult }
     * 
     */
    public TagResult getReturn() {
        return _return;
    }

    /**
     * Sets the value of the return property.
     * 
     * @param value allowed object is {@link TagResult }
     * 
     */
    public void setReturn(TagResult value) {
        this._return = value;
    }

}
