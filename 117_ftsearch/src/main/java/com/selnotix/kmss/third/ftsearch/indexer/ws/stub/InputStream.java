/*
 * Empty abstract JAXB type bound to the schema type name inputStream; it has no fields to map.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "inputStream")
public abstract class InputStream {
	
}
