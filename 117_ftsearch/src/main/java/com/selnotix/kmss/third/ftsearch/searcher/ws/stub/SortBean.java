/*
 * JAXB bean for one sort instruction sent to the search web service: the field name to sort on and
 * a SortOrder, marshalled in that order from the fields, with AbstractDTO as its base type.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sortBean", propOrder = {"field", "order"})
public class SortBean extends AbstractDTO {

    protected String field;
    protected SortOrder order;

    public String getField() {
        return field;
    }

    public void setField(String value) {
        this.field = value;
    }

    public SortOrder getOrder() {
        return order;
    }

    public void setOrder(SortOrder value) {
        this.order = value;
    }

}
