/*
 * Declares the remote search operations that a SearcherService2WSAPI port proxy exposes, as a
 * JAX-WS endpoint interface. Each method's parameters are wrapped into the request bean named in
 * its @RequestWrapper and sent as elements arg0 to argN. The single result is read from the
 * "return" element of the response wrapper. Every operation declares OneSearchException_Exception,
 * so callers must handle it. @XmlSeeAlso pulls ObjectFactory into the JAXB context, so the types
 * it references are bound too.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "SearcherService2WSAPIPortType")
@XmlSeeAlso({
    ObjectFactory.class
})
public interface SearcherService2WSAPIPortType {


    // Returns a count as a long rather than a page of results; it takes three strings and an
    // IndexSchema, with no PageAndSortDTO argument.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "countSearch", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.stub.CountSearch")
    @ResponseWrapper(localName = "countSearchResponse", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.stub.CountSearchResponse")
    public long countSearch(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        IndexSchema arg3)
        throws OneSearchException_Exception
    ;

    // Returns the result as one String. Unlike pageSearchXML2 below, arg3 here is a single String
    // rather than a list; the other seven parameters have the same types and positions.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "pageSearchXML", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.stub.PageSearchXML")
    @ResponseWrapper(localName = "pageSearchXMLResponse", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.stub.PageSearchXMLResponse")
    public String pageSearchXML(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        List<String> arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        List<String> arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        List<String> arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        IndexSchema arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        PageAndSortDTO arg7)
        throws OneSearchException_Exception
    ;

    // Its eight arguments map one-to-one onto the fields of PageSearchXML2, so arg0 to arg7 here
    // must stay in step with that class's propOrder and field types.
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "pageSearchXML2", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.stub.PageSearchXML2")
    @ResponseWrapper(localName = "pageSearchXML2Response", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.stub.PageSearchXML2Response")
    public String pageSearchXML2(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        List<String> arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        List<String> arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        List<String> arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        List<String> arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        IndexSchema arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        PageAndSortDTO arg7)
        throws OneSearchException_Exception
    ;

}
