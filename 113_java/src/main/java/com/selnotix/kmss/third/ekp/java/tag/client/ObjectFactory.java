package com.selnotix.kmss.third.ekp.java.tag.client;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB registry of this package: declares the fault element Exception of the tag web service.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Exception_QNAME = new QName("http://webservice.tag.sys.kmss.selnotix.com/", "Exception");

    @XmlElementDecl(namespace = "http://webservice.tag.sys.kmss.selnotix.com/", name = "Exception")
    public JAXBElement<Exception> createException(Exception value) {
        return new JAXBElement<Exception>(_Exception_QNAME, Exception.class, null, value);
    }
}
