/*
 * Empty JAXB bean for the fault detail element; it carries no data.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OneSearchException")
public class OneSearchException {


}
