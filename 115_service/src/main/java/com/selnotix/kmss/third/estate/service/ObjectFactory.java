package com.selnotix.kmss.third.estate.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.selnotix.kmss.third.estate.service
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _GetInvalidPerson_QNAME = new QName("http://service.estate.third.kmss.selnotix.com/", "getInvalidPerson");
    private final static QName _Exception_QNAME = new QName("http://service.estate.third.kmss.selnotix.com/", "Exception");
    private final static QName _GetInvalidPersonResponse_QNAME = new QName("http://service.estate.third.kmss.selnotix.com/", "getInvalidPersonResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.selnotix.kmss.third.estate.service
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetInvalidPerson }
     *
     */
    public GetInvalidPerson createGetInvalidPerson() {
        // The no-argument factories return empty objects whose fields are null until set.
        return new GetInvalidPerson();
    }

    /**
     * Create an instance of {@link Exception }
     *
     */
    public Exception createException() {
        // Inside this package the simple name Exception means this schema class, not
        // java.lang.Exception. Code here must use the fully qualified name to reach the latter.
        return new Exception();
    }

    /**
     * Create an instance of {@link GetInvalidPersonResponse }
     *
     */
    public GetInvalidPersonResponse createGetInvalidPersonResponse() {
        return new GetInvalidPersonResponse();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link GetInvalidPerson }{@code >}
     * }
     *
     */
    @XmlElementDecl(namespace = "http://service.estate.third.kmss.selnotix.com/", name = "getInvalidPerson")
    public JAXBElement<GetInvalidPerson> createGetInvalidPerson(GetInvalidPerson value) {
        // A null scope makes JAXBElement treat the element as globally declared, matching the
        // global @XmlElementDecl above.
        return new JAXBElement<GetInvalidPerson>(_GetInvalidPerson_QNAME, GetInvalidPerson.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Exception }{@code >}
     * }
     *
     */
    @XmlElementDecl(namespace = "http://service.estate.third.kmss.selnotix.com/", name = "Exception")
    public JAXBElement<Exception> createException(Exception value) {
        return new JAXBElement<Exception>(_Exception_QNAME, Exception.class, null, value);
    }

    /**
     * Create an instance of
     * {@link JAXBElement }{@code <}{@link GetInvalidPersonResponse }{@code >}
     * }
     *
     */
    @XmlElementDecl(namespace = "http://service.estate.third.kmss.selnotix.com/", name = "getInvalidPersonResponse")
    public JAXBElement<GetInvalidPersonResponse> createGetInvalidPersonResponse(GetInvalidPersonResponse value) {
        return new JAXBElement<GetInvalidPersonResponse>(_GetInvalidPersonResponse_QNAME, GetInvalidPersonResponse.class, null, value);
    }

}
