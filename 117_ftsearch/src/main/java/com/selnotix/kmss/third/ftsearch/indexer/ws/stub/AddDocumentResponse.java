/*
 * Empty JAXB wrapper for addDocumentResponse; addDocument returns void, so the wrapper has no
 * fields.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addDocumentResponse")
public class AddDocumentResponse {

}
