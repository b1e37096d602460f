/*
 * Service endpoint interface that JAX-WS turns into a proxy. Each call is packed into the named
 * request bean, sent in the target namespace, and the response bean is unpacked into the return
 * value. Parameter names arg0 to arg2, with an empty namespace, must match the element names in
 * the request beans' propOrder, as AddDocument shows. OneSearchException_Exception carries the
 * service's declared fault back to the caller.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * XmlSeeAlso on ObjectFactory makes the JAXB context load the generated types that ObjectFactory
 * registers.
 */
@WebService(targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", name = "IndexerServiceWSAPIPortType")
@XmlSeeAlso({ObjectFactory.class})
public interface IndexerServiceWSAPIPortType {

    // arg1 is mapped to base64Binary by the AddDocument bean, so the byte array travels encoded
    // inside the message itself.
    @RequestWrapper(localName = "addDocument", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.AddDocument")
    @WebMethod
    @ResponseWrapper(localName = "addDocumentResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.AddDocumentResponse")
    public void addDocument(
        @WebParam(name = "arg0", targetNamespace = "")
        com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.IndexResBean arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        byte[] arg1
    ) throws OneSearchException_Exception;

    @RequestWrapper(localName = "updateDocumentField", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.UpdateDocumentField")
    @WebMethod
    @ResponseWrapper(localName = "updateDocumentFieldResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.UpdateDocumentFieldResponse")
    public void updateDocumentField(
        @WebParam(name = "arg0", targetNamespace = "")
        com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.IndexResBean arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1
    ) throws OneSearchException_Exception;

    // The deleteDocumentResponse wrapper is an empty type, so the only sign of success is that no
    // fault comes back.
    @RequestWrapper(localName = "deleteDocument", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.DeleteDocument")
    @WebMethod
    @ResponseWrapper(localName = "deleteDocumentResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.DeleteDocumentResponse")
    public void deleteDocument(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    ) throws OneSearchException_Exception;

    // The boolean arrives in an unqualified "return" element inside IsDocumentExistsResponse. No
    // checked fault is declared, so failures reach the caller only as runtime exceptions from the
    // proxy.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "isDocumentExists", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.IsDocumentExists")
    @WebMethod
    @ResponseWrapper(localName = "isDocumentExistsResponse", targetNamespace = "http://ws.indexer.ftsearch.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ftsearch.indexer.ws.proxy.IsDocumentExistsResponse")
    public boolean isDocumentExists(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0,
        @WebParam(name = "arg1", targetNamespace = "")
        java.lang.String arg1,
        @WebParam(name = "arg2", targetNamespace = "")
        java.lang.String arg2
    );
}
