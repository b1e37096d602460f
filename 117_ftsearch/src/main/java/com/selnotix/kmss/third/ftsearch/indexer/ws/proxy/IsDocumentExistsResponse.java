/*
 * JAXB binding of the isDocumentExistsResponse element, which holds a single boolean child.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The isDocumentExistsResponse element of the web service (JAXB binding).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "isDocumentExistsResponse", propOrder = { "_return" })
public class IsDocumentExistsResponse {

    // A Java field cannot be named return because it is a keyword, so the element name is set
    // here. As a primitive, the field stays false when the element is absent.
    @XmlElement(name = "return")
    protected boolean _return;

    public boolean isReturn() {
        return _return;
    }

    public void setReturn(boolean value) {
        this._return = value;
    }
}
