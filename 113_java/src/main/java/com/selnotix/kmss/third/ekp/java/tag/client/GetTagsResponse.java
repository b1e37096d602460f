package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getTagsResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="getTagsResponse">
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
@XmlType(name = "getTagsResponse", propOrder = {
    "_return"
})
public class GetTagsResponse {

    // Holds the TagGetResult of getTags. "return" is a Java keyword, so the field is "_return" and
    // the annotation restores the element name. propOrder names the field, not the element. The
    // value is null if the response had no return element.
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
