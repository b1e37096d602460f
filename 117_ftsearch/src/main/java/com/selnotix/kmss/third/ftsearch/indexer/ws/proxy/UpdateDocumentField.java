/*
 * JAXB binding of the updateDocumentField request: arg0, an IndexResBean written as a nested
 * element, followed by the string arg1, in the order that propOrder fixes. JAXB sets the fields
 * directly, so their names are the element names.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The updateDocumentField element of the web service (JAXB binding).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateDocumentField", propOrder = { "arg0", "arg1" })
public class UpdateDocumentField {

    protected IndexResBean arg0;

    protected String arg1;

    public IndexResBean getArg0() {
        return arg0;
    }

    public void setArg0(IndexResBean value) {
        this.arg0 = value;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String value) {
        this.arg1 = value;
    }
}
