/*
 * Declares the five SOAP operations of the remote tag service as a JAX-WS endpoint interface,
 * which callers use through a proxy obtained from ISysTagWebServiceService. On each call the
 * runtime places the single argument in the matching request wrapper bean (getTags goes into
 * GetTags.arg0) and marshals it with JAXB. It then reads the reply from the matching response
 * bean's "return" element. getTags and getCategories answer with a TagGetResult carrying a string
 * list and a state code, and the other three answer with a TagResult carrying a message and a
 * state code. Every operation declares Exception_Exception for a service fault. getIsSpecialByTags
 * sends its List<String> as repeated arg0 elements.
 */
package com.selnotix.kmss.third.ekp.java.tag.client;

import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The target namespace here must equal the one in the server's WSDL and in the wrapper annotations
 * below, or the wrapper elements the proxy sends will not match the operations the server expects.
 * The parameters and results use an empty namespace, so arg0 and return travel as unqualified
 * local elements, as the schema fragments on the wrapper beans describe.
 */
@WebService(targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", name = "ISysTagWebService")
@XmlSeeAlso({
    // Adds ObjectFactory to the JAXB context the runtime builds for this interface, so the classes
    // it registers are known when messages are marshalled and unmarshalled.
    ObjectFactory.class
})
public interface ISysTagWebService {


    /**
     * 
     * @param arg0
     * @return
     *     returns com.selnotix.kmss.third.ekp.java.tag.client.TagGetResult
     * @throws Exception_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "getTags", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetTags")
    @ResponseWrapper(localName = "getTagsResponse", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetTagsResponse")
    @WebResult(name = "return", targetNamespace = "")
    public TagGetResult getTags(
        @WebParam(name = "arg0", targetNamespace = "")
        TagGetTagsContext arg0)
        throws Exception_Exception
    ;

    /**
     * 
     * @param arg0
     * @return
     *     returns com.selnotix.kmss.third.ekp.java.tag.client.TagResult
     * @throws Exception_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "addTags", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.AddTags")
    @ResponseWrapper(localName = "addTagsResponse", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.AddTagsResponse")
    @WebResult(name = "return", targetNamespace = "")
    public TagResult addTags(
        @WebParam(name = "arg0", targetNamespace = "")
        TagAddContext arg0)
        throws Exception_Exception
    ;

    /**
     * 
     * @param arg0
     * @return
     *     returns com.selnotix.kmss.third.ekp.java.tag.client.TagGetResult
     * @throws Exception_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "getCategories", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetCategories")
    @ResponseWrapper(localName = "getCategoriesResponse", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetCategoriesResponse")
    @WebResult(name = "return", targetNamespace = "")
    public TagGetResult getCategories(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0)
        throws Exception_Exception
    ;

    /**
     * 
     * @param arg0
     * @return
     *     returns com.selnotix.kmss.third.ekp.java.tag.client.TagResult
     * @throws Exception_Exception
     */
    @WebMethod
    @RequestWrapper(localName = "getGroups", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetGroups")
    @ResponseWrapper(localName = "getGroupsResponse", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetGroupsResponse")
    @WebResult(name = "return", targetNamespace = "")
    public TagResult getGroups(
        @WebParam(name = "arg0", targetNamespace = "")
        String arg0)
        throws Exception_Exception
    ;

    /**
     * 
     * @param arg0
     * @return
     *     returns com.selnotix.kmss.third.ekp.java.tag.client.TagResult
     * @throws Exception_Exception
     */
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getIsSpecialByTags", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetIsSpecialByTags")
    @WebMethod
    @ResponseWrapper(localName = "getIsSpecialByTagsResponse", targetNamespace = "http://webservice.tag.sys.kmss.selnotix.com/", className = "com.selnotix.kmss.third.ekp.java.tag.client.GetIsSpecialByTagsResponse")
    public TagResult getIsSpecialByTags(
        @WebParam(name = "arg0", targetNamespace = "")
        List<String> arg0)
        throws Exception_Exception
    ;

}
