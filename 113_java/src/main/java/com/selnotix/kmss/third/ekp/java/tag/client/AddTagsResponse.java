package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for addTagsResponse complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="addTagsResponse">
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
@XmlType(name = "addTagsResponse", propOrder = {
    "_return"
})
public class AddTagsResponse {

    // The wire element is "return", which is a Java keyword. The field is therefore "_return", and
    // this annotation restores the element name. propOrder refers to the field name "_return", not
    // "return". Null means the response carried no result element.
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
