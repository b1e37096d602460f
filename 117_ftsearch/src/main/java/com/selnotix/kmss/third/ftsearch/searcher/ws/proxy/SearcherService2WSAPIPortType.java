/*
 * Declares the search service's three remote operations as a JAX-WS service endpoint interface. A
 * runtime-generated proxy implements it: each call's arguments are copied into the request wrapper
 * class named in @RequestWrapper and sent as arg0, arg1 and so on, and the element named "return"
 * in the matching response wrapper comes back as the method's value. On the wire, parameters are
 * matched by position, so reordering Java parameters silently changes which element gets which
 * value. A server fault declared as OneSearchException reaches the caller as the checked
 * OneSearchException_Exception; other transport failures surface as unchecked runtime exceptions.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "SearcherService2WSAPIPortType")
@XmlSeeAlso({ ObjectFactory.class })
public interface SearcherService2WSAPIPortType {

    /**
     * 
     * @param arg3
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns long
     * @throws OneSearchException_Exception
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "countSearch", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.proxy.CountSearch")
    @ResponseWrapper(localName = "countSearchResponse", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.proxy.CountSearchResponse")
    public long countSearch(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        IndexSchema arg3)
        throws OneSearchException_Exception
    ;

    /**
     * 
     * @param arg7
     * @param arg6
     * @param arg5
     * @param arg4
     * @param arg3
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     * @throws OneSearchException_Exception
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "pageSearchXML", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.proxy.PageSearchXML")
    @ResponseWrapper(localName = "pageSearchXMLResponse", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.proxy.PageSearchXMLResponse")
    public java.lang.String pageSearchXML(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        List<java.lang.String> arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        java.lang.String arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        List<java.lang.String> arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        List<java.lang.String> arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        IndexSchema arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        PageAndSortDTO arg7)
        throws OneSearchException_Exception
    ;

    /**
     * 
     * @param arg7
     * @param arg6
     * @param arg5
     * @param arg4
     * @param arg3
     * @param arg2
     * @param arg1
     * @param arg0
     * @return
     *     returns java.lang.String
     * @throws OneSearchException_Exception
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "pageSearchXML2", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.proxy.PageSearchXML2")
    @ResponseWrapper(localName = "pageSearchXML2Response", targetNamespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.searcher.ws.proxy.PageSearchXML2Response")
    public java.lang.String pageSearchXML2(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        List<java.lang.String> arg2,
        @WebParam(name = "arg3", targetNamespace = "")
        List<java.lang.String> arg3,
        @WebParam(name = "arg4", targetNamespace = "")
        List<java.lang.String> arg4,
        @WebParam(name = "arg5", targetNamespace = "")
        List<java.lang.String> arg5,
        @WebParam(name = "arg6", targetNamespace = "")
        IndexSchema arg6,
        @WebParam(name = "arg7", targetNamespace = "")
        PageAndSortDTO arg7)
        throws OneSearchException_Exception
    ;

}
