/*
 * Common JAXB base type for the proxy DTOs; @XmlSeeAlso registers the four listed subclasses, so a
 * JAXB context built from this class can also bind them.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abstractDTO")
@XmlSeeAlso({ IndexField.class, PageAndSortDTO.class, SortBean.class, IndexSchema.class })
public abstract class AbstractDTO {

    public AbstractDTO() {
        super();
    }

}
