/*
 * Declares the single remote call a JAX-WS proxy exposes, which sends one string and gets one
 * string back, each wrapped in an element in the service namespace, and which can fail with the
 * declared Exception_Exception fault.
 */
package com.selnotix.kmss.third.estate.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(targetNamespace = "http://service.estate.third.kmss.selnotix.com/", name = "IEstateOrgWebserviceService")
@XmlSeeAlso({ObjectFactory.class})
public interface IEstateOrgWebserviceService {

    // The argument goes inside a getInvalidPerson element built from GetInvalidPerson, and the
    // result is read from a getInvalidPersonResponse element; arg0 and return use an empty
    // namespace, so those child elements are unqualified.
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getInvalidPerson", targetNamespace = "http://service.estate.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.estate.service.GetInvalidPerson")
    @WebMethod
    @ResponseWrapper(localName = "getInvalidPersonResponse", targetNamespace = "http://service.estate.third.kmss.selnotix.com/", className = "com.selnotix.kmss.third.estate.service.GetInvalidPersonResponse")
    public java.lang.String getInvalidPerson(
        @WebParam(name = "arg0", targetNamespace = "")
        java.lang.String arg0
    ) throws Exception_Exception;
}
