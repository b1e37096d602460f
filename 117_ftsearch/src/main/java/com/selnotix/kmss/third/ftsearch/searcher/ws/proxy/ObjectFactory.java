/*
 * JAXB registry for the service's message types: it tells a JAXBContext which classes and global
 * elements belong to this namespace. The plain create methods return fresh beans. The
 * @XmlElementDecl methods wrap a bean in a JAXBElement under one of the QName constants, which
 * gives request, response and fault payloads their root element names when marshalled and lets
 * them be recognised when unmarshalled.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private final static QName _PageSearchXML_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "pageSearchXML");
    private final static QName _PageSearchXML2_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "pageSearchXML2");
    private final static QName _CountSearch_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "countSearch");
    private final static QName _PageSearchXMLResponse_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "pageSearchXMLResponse");
    private final static QName _OneSearchException_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "OneSearchException");
    private final static QName _CountSearchResponse_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "countSearchResponse");
    private final static QName _PageSearchXML2Response_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "pageSearchXML2Response");


    /**
     * JAXB instantiates the registry itself, so it needs this public no-argument constructor.
     */
    public ObjectFactory() {
    }


    /**
     * Each no-argument factory only constructs its bean; the return types of these methods are
     * what make JAXB aware of the classes.
     */
    public PageSearchXML2 createPageSearchXML2() {
        return new PageSearchXML2();
    }


    public PageSearchXMLResponse createPageSearchXMLResponse() {
        return new PageSearchXMLResponse();
    }


    public CountSearch createCountSearch() {
        return new CountSearch();
    }


    public PageSearchXML createPageSearchXML() {
        return new PageSearchXML();
    }


    public PageSearchXML2Response createPageSearchXML2Response() {
        return new PageSearchXML2Response();
    }


    public OneSearchException createOneSearchException() {
        return new OneSearchException();
    }


    public CountSearchResponse createCountSearchResponse() {
        return new CountSearchResponse();
    }


    public IndexField createIndexField() {
        return new IndexField();
    }


    public PageAndSortDTO createPageAndSortDTO() {
        return new PageAndSortDTO();
    }


    public SortBean createSortBean() {
        return new SortBean();
    }


    public IndexSchema createIndexSchema() {
        return new IndexSchema();
    }

    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXML")
    public JAXBElement<PageSearchXML> createPageSearchXML(PageSearchXML value) {
        // The null scope makes this a global element declaration, so the wrapper can be marshalled
        // as a document root with no enclosing type.
        return new JAXBElement<PageSearchXML>(_PageSearchXML_QNAME, PageSearchXML.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXML2")
    public JAXBElement<PageSearchXML2> createPageSearchXML2(PageSearchXML2 value) {
        return new JAXBElement<PageSearchXML2>(_PageSearchXML2_QNAME, PageSearchXML2 .class, null, value);
    }

    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "countSearch")
    public JAXBElement<CountSearch> createCountSearch(CountSearch value) {
        return new JAXBElement<CountSearch>(_CountSearch_QNAME, CountSearch.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXMLResponse")
    public JAXBElement<PageSearchXMLResponse> createPageSearchXMLResponse(PageSearchXMLResponse value) {
        return new JAXBElement<PageSearchXMLResponse>(_PageSearchXMLResponse_QNAME, PageSearchXMLResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "OneSearchException")
    public JAXBElement<OneSearchException> createOneSearchException(OneSearchException value) {
        // Wraps the fault detail bean; this element name is the one @WebFault on
        // OneSearchException_Exception refers to when a SOAP fault's detail is mapped.
        return new JAXBElement<OneSearchException>(_OneSearchException_QNAME, OneSearchException.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "countSearchResponse")
    public JAXBElement<CountSearchResponse> createCountSearchResponse(CountSearchResponse value) {
        return new JAXBElement<CountSearchResponse>(_CountSearchResponse_QNAME, CountSearchResponse.class, null, value);
    }

    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXML2Response")
    public JAXBElement<PageSearchXML2Response> createPageSearchXML2Response(PageSearchXML2Response value) {
        return new JAXBElement<PageSearchXML2Response>(_PageSearchXML2Response_QNAME, PageSearchXML2Response.class, null, value);
    }

}
