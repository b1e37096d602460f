package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for tagAddContext complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="tagAddContext">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="appName" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tags" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tagAddContext", propOrder = {
    "appName",
    "tags"
})
public class TagAddContext {

    // Name of the calling application. It is optional (minOccurs 0), so null omits the element.
    protected String appName;
    // All tags travel in one string element, not a list. This class does not split or check it, so
    // any joining of several tags is up to the caller and the service. Elements are written in
    // propOrder order: appName, then tags.
    protected String tags;

    /**
     * Gets the value of the appName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getAppName() {
        return appName;
    }

    /**
     * Sets the value of the appName property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setAppName(String value) {
        this.appName = value;
    }

    /**
     * Gets the value of the tags property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getTags() {
        return tags;
    }

    /**
     * Sets the value of the tags property.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setTags(String value) {
        this.tags = value;
    }

}
