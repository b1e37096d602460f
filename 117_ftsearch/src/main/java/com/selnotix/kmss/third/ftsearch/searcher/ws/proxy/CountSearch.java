/*
 * JAXB binding of the countSearch request: three strings, arg0 to arg2, then arg3, an IndexSchema
 * written as a nested element, all in the order that propOrder fixes.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The countSearch element of the web service (JAXB binding).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "countSearch", propOrder = { "arg0", "arg1", "arg2", "arg3" })
public class CountSearch {

    protected String arg0;

    protected String arg1;

    protected String arg2;

    // With no import, this IndexSchema is the type of this same package, not the schema package's
    // IndexSchema.
    protected IndexSchema arg3;

    public String getArg0() {
        return arg0;
    }

    public void setArg0(String value) {
        this.arg0 = value;
    }

    public String getArg1() {
        return arg1;
    }

    public void setArg1(String value) {
        this.arg1 = value;
    }

    public String getArg2() {
        return arg2;
    }

    public void setArg2(String value) {
        this.arg2 = value;
    }

    public IndexSchema getArg3() {
        return arg3;
    }

    public void setArg3(IndexSchema value) {
        this.arg3 = value;
    }
}
