/*
 * Common abstract JAXB base for IndexField, IndexResBean and IndexSchema; XmlSeeAlso makes binding
 * this type also bind all three.
 */
package com.selnotix.kmss.third.ftsearch.indexer.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "abstractDTO")
@XmlSeeAlso( { IndexField.class, IndexResBean.class, IndexSchema.class })
public abstract class AbstractDTO {

}
