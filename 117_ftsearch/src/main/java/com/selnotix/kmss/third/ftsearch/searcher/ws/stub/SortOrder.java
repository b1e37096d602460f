package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * The sortOrder type of the web service (JAXB binding).
 */
@XmlType(name = "sortOrder")
@XmlEnum
public enum SortOrder {
    ASC, DESC;
}
