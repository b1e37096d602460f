package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for addTags complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="addTags">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="arg0" type="{http://webservice.tag.sys.kmss.selnotix.com/}tagAddContext" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addTags", propOrder = {
    "arg0"
})
public class AddTags {

    // Request wrapper for addTags. The field is the operation's only argument, sent as element
    // "arg0". Under FIELD access the field name becomes the element name and must appear in
    // propOrder, so renaming it changes the message. Null leaves the element out, as minOccurs 0
    // allows.
    protected TagAddContext arg0;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return possible object is {@link TagAddContext }
     * 
     */
    public TagAddContext getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value allowed object is {@link TagAddContext }
     * 
     */
    public void setArg0(TagAddContext value) {
        this.arg0 = value;
    }

}
