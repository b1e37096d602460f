/*
 * Empty abstract base for the transfer objects. @XmlSeeAlso makes JAXB bind the listed subclasses
 * wherever this base type is bound.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * 所有用于接口传输的DTO都需要继承自这个AbstractDTO
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abstractDTO")
@XmlSeeAlso({
    // A new subclass sent as this base type must be added to this list.
    IndexField.class,
    PageAndSortDTO.class,
    SortBean.class,
    IndexSchema.class
})
public abstract class AbstractDTO {


}
