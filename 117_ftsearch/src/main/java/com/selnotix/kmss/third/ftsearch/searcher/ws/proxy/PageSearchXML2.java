/*
 * JAXB wrapper for the pageSearchXML2 request element, with arg0 to arg7 holding the parameters in
 * order. Unlike PageSearchXML, arg3 is a list, matching the server-side pageSearchXML2 signature,
 * whose fourth parameter is an array rather than a string: two strings, four string lists, the
 * schema and the paging DTO.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pageSearchXML2", propOrder = {
        "arg0",
        "arg1",
        "arg2",
        "arg3",
        "arg4",
        "arg5",
        "arg6",
        "arg7"
    })
public class PageSearchXML2 {

    protected String arg0;
    protected String arg1;
    // None of the four list arguments has a setter; each getter creates its list on first use, so
    // callers add elements through it and it never returns null.
    protected List<String> arg2;
    protected List<String> arg3;
    protected List<String> arg4;
    protected List<String> arg5;
    protected IndexSchema arg6;
    protected PageAndSortDTO arg7;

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


    public List<String> getArg2() {
        if (arg2 == null) {
            arg2 = new ArrayList<String>();
        }
        return this.arg2;
    }


    public List<String> getArg3() {
        if (arg3 == null) {
            arg3 = new ArrayList<String>();
        }
        return this.arg3;
    }


    public List<String> getArg4() {
        if (arg4 == null) {
            arg4 = new ArrayList<String>();
        }
        return this.arg4;
    }


    public List<String> getArg5() {
        if (arg5 == null) {
            arg5 = new ArrayList<String>();
        }
        return this.arg5;
    }


    public IndexSchema getArg6() {
        return arg6;
    }


    public void setArg6(IndexSchema value) {
        this.arg6 = value;
    }


    public PageAndSortDTO getArg7() {
        return arg7;
    }


    public void setArg7(PageAndSortDTO value) {
        this.arg7 = value;
    }

}
