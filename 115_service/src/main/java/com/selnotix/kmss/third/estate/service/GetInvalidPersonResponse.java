/*
 * JAXB binding of the getInvalidPersonResponse element: field access reads its single optional
 * string child, named return, into _return.
 */
package com.selnotix.kmss.third.estate.service;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * getInvalidPersonResponse complex type: the optional string element "return".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getInvalidPersonResponse", propOrder = { "_return" })
public class GetInvalidPersonResponse {

    // Return is a Java keyword, so the field is named _return and the annotation maps it back to
    // the element name.
    @XmlElement(name = "return")
    protected String _return;

    public String getReturn() {
        return _return;
    }

    public void setReturn(String value) {
        this._return = value;
    }

}
