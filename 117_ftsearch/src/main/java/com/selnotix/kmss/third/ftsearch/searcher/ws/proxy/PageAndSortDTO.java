/*
 * JAXB bean carrying paging, sorting and field selection for a search request, and it uses
 * IndexField and SortBean. Paging values are boxed Integers, so unset ones are left out of the XML
 * rather than sent as 0. Each list is created lazily by its getter and filled by adding to the
 * returned list.
 */
package com.selnotix.kmss.third.ftsearch.searcher.ws.proxy;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pageAndSortDTO", propOrder = {
        "highlightFields",
        "offset",
        "page",
        "pageSize",
        "result",
        "resultFields",
        "sort"
    })
public class PageAndSortDTO
    extends AbstractDTO
{

    @XmlElement(nillable = true)
    protected List<IndexField> highlightFields;
    protected Integer offset;
    protected Integer page;
    protected Integer pageSize;
    @XmlElement(nillable = true)
    protected List<Object> result;
    @XmlElement(nillable = true)
    protected List<IndexField> resultFields;
    @XmlElement(nillable = true)
    protected List<SortBean> sort;

    public List<IndexField> getHighlightFields() {
        // Lazy creation means the getter never returns null; with no setter, the list can only be
        // changed through this live reference.
        if (highlightFields == null) {
            highlightFields = new ArrayList<IndexField>();
        }
        return this.highlightFields;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer value) {
        this.offset = value;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer value) {
        this.page = value;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer value) {
        this.pageSize = value;
    }

    public List<Object> getResult() {
        if (result == null) {
            result = new ArrayList<Object>();
        }
        return this.result;
    }

    public List<IndexField> getResultFields() {
        if (resultFields == null) {
            resultFields = new ArrayList<IndexField>();
        }
        return this.resultFields;
    }

    public List<SortBean> getSort() {
        if (sort == null) {
            sort = new ArrayList<SortBean>();
        }
        return this.sort;
    }

}
