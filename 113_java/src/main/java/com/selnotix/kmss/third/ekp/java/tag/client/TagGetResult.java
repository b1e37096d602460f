package com.selnotix.kmss.third.ekp.java.tag.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for tagGetResult complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="tagGetResult">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="datas" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="returnState" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tagGetResult", propOrder = {
    "datas",
    "returnState"
})
public class TagGetResult {

    // nillable means a null entry is written as an element marked xsi:nil, not dropped. List
    // positions are kept, so readers must expect null items.
    @XmlElement(nillable = true)
    protected List<String> datas;
    // A required int (no minOccurs 0), so it is always written. A response that omits it leaves
    // the Java default 0, which cannot be told apart from a returned 0.
    protected int returnState;

    /**
     * Gets the value of the datas property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the datas property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDatas().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     * 
     * 
     */
    public List<String> getDatas() {
        // Lazy creation means getDatas never returns null. A response with no datas elements reads
        // as an empty list.
        if (datas == null) {
            datas = new ArrayList<String>();
        }
        return this.datas;
    }

    /**
     * Gets the value of the returnState property.
     * 
     */
    public int getReturnState() {
        return returnState;
    }

    /**
     * Sets the value of the returnState property.
     * 
     */
    public void setReturnState(int value) {
        this.returnState = value;
    }

}
