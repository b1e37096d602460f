package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Request wrapper for pageSearchXML. Each field is one operation argument, and propOrder arg0 to
 * arg7 fixes their position in the message. That order must follow the parameter order of
 * pageSearchXML in the port interface.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pageSearchXML", propOrder = {
    "arg0",
    "arg1",
    "arg2",
    "arg3",
    "arg4",
    "arg5",
    "arg6",
    "arg7"
})
public class PageSearchXML {

    // Null strings are left out of the request rather than sent empty.
    protected String arg0;
    protected String arg1;
    // Lists have no setter, so fill them through getArg2, getArg4 and getArg5. A null field and an
    // empty list both write no elements, so the service cannot tell them apart.
    protected List<String> arg2;
    // A single string here. In pageSearchXML2 the argument in this position is a list.
    protected String arg3;
    protected List<String> arg4;
    protected List<String> arg5;
    // A null schema or paging object leaves its element out of the request.
    protected IndexSchema arg6;
    protected PageAndSortDTO arg7;

    /**
     * Gets the value of the arg0 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArg0() {
        return arg0;
    }

    /**
     * Sets the value of the arg0 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArg0(String value) {
        this.arg0 = value;
    }

    /**
     * Gets the value of the arg1 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArg1() {
        return arg1;
    }

    /**
     * Sets the value of the arg1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArg1(String value) {
        this.arg1 = value;
    }

    /**
     * Gets the value of the arg2 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg2 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArg2().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getArg2() {
        // Created on first access, so this never returns null. Adding to the returned list changes
        // the request.
        if (arg2 == null) {
            arg2 = new ArrayList<String>();
        }
        return this.arg2;
    }

    /**
     * Gets the value of the arg3 property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getArg3() {
        return arg3;
    }

    /**
     * Sets the value of the arg3 property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setArg3(String value) {
        this.arg3 = value;
    }

    /**
     * Gets the value of the arg4 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg4 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArg4().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getArg4() {
        // Same lazy creation as getArg2.
        if (arg4 == null) {
            arg4 = new ArrayList<String>();
        }
        return this.arg4;
    }

    /**
     * Gets the value of the arg5 property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the arg5 property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getArg5().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getArg5() {
        // Same lazy creation as getArg2.
        if (arg5 == null) {
            arg5 = new ArrayList<String>();
        }
        return this.arg5;
    }

    /**
     * Gets the value of the arg6 property.
     * 
     * @return
     *     possible object is
     *     {@link IndexSchema }
     *     
     */
    public IndexSchema getArg6() {
        return arg6;
    }

    /**
     * Sets the value of the arg6 property.
     * 
     * @param value
     *     allowed object is
     *     {@link IndexSchema }
     *     
     */
    public void setArg6(IndexSchema value) {
        this.arg6 = value;
    }

    /**
     * Gets the value of the arg7 property.
     * 
     * @return
     *     possible object is
     *     {@link PageAndSortDTO }
     *     
     */
    public PageAndSortDTO getArg7() {
        return arg7;
    }

    /**
     * Sets the value of the arg7 property.
     * 
     * @param value
     *     allowed object is
     *     {@link PageAndSortDTO }
     *     
     */
    public void setArg7(PageAndSortDTO value) {
        this.arg7 = value;
    }

}
