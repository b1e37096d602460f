/*
 * Empty JAXB bean for the updateDocumentFieldResponse element, which carries no data because the
 * operation returns nothing.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateDocumentFieldResponse")
public class UpdateDocumentFieldResponse {

}
