/*
 * JAXB binding of the countSearchResponse element, which holds a single long child named return.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The countSearchResponse element of the web service (JAXB binding).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "countSearchResponse", propOrder = { "_return" })
public class CountSearchResponse {

    // The field is _return because return is a Java keyword. As a primitive long, it stays 0 when
    // the element is absent.
    @XmlElement(name = "return")
    protected long _return;

    public long getReturn() {
        return _return;
    }

    public void setReturn(long value) {
        this._return = value;
    }
}
