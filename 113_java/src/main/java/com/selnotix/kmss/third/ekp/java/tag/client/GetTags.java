package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for getTags complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="getTags">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://webservice.tag.sys.kmss.selnotix.com/}tagGetTagsContext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTags", propOrder = {
    "arg0"
})
public class GetTags {
    // Sole argument of getTags: a TagGetTagsContext holding key, paramId, type and loginName. Null
    // omits the element (minOccurs 0). The field name doubles as the element name, so a rename
    // changes the request.
    protected TagGetTagsContext arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return possible object is {@link TagGetTagsContext }
     * 
     */
    public TagGetTagsContext getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value allowed object is {@link TagGetTagsContext }
     * 
     */
    public void setArg0(TagGetTagsContext value) {
        this.arg0 = value;
    }

}
