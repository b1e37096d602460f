/*
 * Empty JAXB bean for the OneSearchException fault detail, which OneSearchException_Exception
 * returns from getFaultInfo.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OneSearchException")
public class OneSearchException {

}
