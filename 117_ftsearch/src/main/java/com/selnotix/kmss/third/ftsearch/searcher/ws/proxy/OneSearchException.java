/*
 * Empty JAXB bean for the fault detail of OneSearchException; it carries no fields and is not
 * itself throwable.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OneSearchException")
public class OneSearchException {

    public OneSearchException() {
        super();
    }

}
