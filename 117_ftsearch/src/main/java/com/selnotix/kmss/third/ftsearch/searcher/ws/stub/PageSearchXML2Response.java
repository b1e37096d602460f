/*
 * JAXB binding of the pageSearchXML2Response element, which holds a single string child named
 * return.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The pageSearchXML2Response element of the web service (JAXB binding).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pageSearchXML2Response", propOrder = { "_return" })
public class PageSearchXML2Response {

    // Held in _return because return is a Java keyword; null when the element is absent.
    @XmlElement(name = "return")
    protected String _return;

    public String getReturn() {
        return _return;
    }

    public void setReturn(String value) {
        this._return = value;
    }
}
