package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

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
    /**
     * The fault element starts with a capital letter, unlike the operation elements. Keep the case
     * as it is.
     */
    private final static QName _OneSearchException_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "OneSearchException");
    private final static QName _CountSearchResponse_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "countSearchResponse");
    private final static QName _PageSearchXML2Response_QNAME = new QName("http://ws.searcher.ftsearch.third.kmss.selnotix.com/", "pageSearchXML2Response");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.selnotix.kmss.third.ftsearch.searcher.ws.stub
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link PageSearchXML2 }
     * 
     */
    public PageSearchXML2 createPageSearchXML2() {
        return new PageSearchXML2();
    }

    /**
     * Create an instance of {@link PageSearchXMLResponse }
     * 
     */
    public PageSearchXMLResponse createPageSearchXMLResponse() {
        return new PageSearchXMLResponse();
    }

    /**
     * Create an instance of {@link CountSearch }
     * 
     */
    public CountSearch createCountSearch() {
        return new CountSearch();
    }

    /**
     * Create an instance of {@link PageSearchXML }
     * 
     */
    public PageSearchXML createPageSearchXML() {
        // Returns a bare bean. Its list arguments stay null until getArg2, getArg4 or getArg5
        // first runs.
        return new PageSearchXML();
    }

    /**
     * Create an instance of {@link PageSearchXML2Response }
     * 
     */
    public PageSearchXML2Response createPageSearchXML2Response() {
        return new PageSearchXML2Response();
    }

    /**
     * Create an instance of {@link OneSearchException }
     * 
     */
    public OneSearchException createOneSearchException() {
        return new OneSearchException();
    }

    /**
     * Create an instance of {@link CountSearchResponse }
     * 
     */
    public CountSearchResponse createCountSearchResponse() {
        return new CountSearchResponse();
    }

    /**
     * Create an instance of {@link IndexField }
     * 
     */
    public IndexField createIndexField() {
        // Returns a bean with every field at its default: null, or zero for the short fields.
        return new IndexField();
    }

    /**
     * Create an instance of {@link PageAndSortDTO }
     * 
     */
    public PageAndSortDTO createPageAndSortDTO() {
        return new PageAndSortDTO();
    }

    /**
     * Create an instance of {@link SortBean }
     * 
     */
    public SortBean createSortBean() {
        return new SortBean();
    }

    /**
     * Create an instance of {@link IndexSchema }
     * 
     */
    public IndexSchema createIndexSchema() {
        return new IndexSchema();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PageSearchXML }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXML")
    public JAXBElement<PageSearchXML> createPageSearchXML(PageSearchXML value) {
        // Wraps a bean as the global pageSearchXML element. The null scope makes the declaration
        // global, and the declared class tells JAXB how to write the value.
        return new JAXBElement<PageSearchXML>(_PageSearchXML_QNAME, PageSearchXML.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PageSearchXML2 }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXML2")
    public JAXBElement<PageSearchXML2> createPageSearchXML2(PageSearchXML2 value) {
        // Same wrapping for pageSearchXML2. The space before .class has no effect.
        return new JAXBElement<PageSearchXML2>(_PageSearchXML2_QNAME, PageSearchXML2 .class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CountSearch }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "countSearch")
    public JAXBElement<CountSearch> createCountSearch(CountSearch value) {
        return new JAXBElement<CountSearch>(_CountSearch_QNAME, CountSearch.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PageSearchXMLResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXMLResponse")
    public JAXBElement<PageSearchXMLResponse> createPageSearchXMLResponse(PageSearchXMLResponse value) {
        return new JAXBElement<PageSearchXMLResponse>(_PageSearchXMLResponse_QNAME, PageSearchXMLResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link OneSearchException }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "OneSearchException")
    public JAXBElement<OneSearchException> createOneSearchException(OneSearchException value) {
        // Wraps the fault bean as the OneSearchException element named by the fault class.
        return new JAXBElement<OneSearchException>(_OneSearchException_QNAME, OneSearchException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link CountSearchResponse }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "countSearchResponse")
    public JAXBElement<CountSearchResponse> createCountSearchResponse(CountSearchResponse value) {
        return new JAXBElement<CountSearchResponse>(_CountSearchResponse_QNAME, CountSearchResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PageSearchXML2Response }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://ws.searcher.ftsearch.third.kmss.selnotix.com/", name = "pageSearchXML2Response")
    public JAXBElement<PageSearchXML2Response> createPageSearchXML2Response(PageSearchXML2Response value) {
        return new JAXBElement<PageSearchXML2Response>(_PageSearchXML2Response_QNAME, PageSearchXML2Response.class, null, value);
    }

}
