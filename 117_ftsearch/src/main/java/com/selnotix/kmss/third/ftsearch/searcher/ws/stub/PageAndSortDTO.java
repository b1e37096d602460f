package com.selnotix.kmss.third.ftsearch.searcher.ws.stub;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Paging and sorting options passed with a search. Fields are bound directly and written in
 * propOrder, so renaming a field changes its element.
 */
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

    // Because of nillable, a null entry is written as an xsi:nil element, not dropped. The same
    // holds for result, resultFields and sort.
    @XmlElement(nillable = true)
    protected List<IndexField> highlightFields;
    // Integer wrappers: null leaves the element out, so the service sees no value instead of 0. No
    // range or consistency check ties offset, page and pageSize together here.
    protected Integer offset;
    protected Integer page;
    protected Integer pageSize;
    // Typed as Object, so each entry's class must be known to the JAXB context or writing the
    // message fails.
    @XmlElement(nillable = true)
    protected List<Object> result;
    @XmlElement(nillable = true)
    protected List<IndexField> resultFields;
    // Entries are written in list order.
    @XmlElement(nillable = true)
    protected List<SortBean> sort;

    /**
     * Gets the value of the highlightFields property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the highlightFields property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHighlightFields().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IndexField }
     * 
     * 
     */
    public List<IndexField> getHighlightFields() {
        // Created on first access, so this never returns null. The list is live, and an empty one
        // writes no elements.
        if (highlightFields == null) {
            highlightFields = new ArrayList<IndexField>();
        }
        return this.highlightFields;
    }

    /**
     * Gets the value of the offset property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setOffset(Integer value) {
        this.offset = value;
    }

    /**
     * Gets the value of the page property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPage() {
        return page;
    }

    /**
     * Sets the value of the page property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPage(Integer value) {
        this.page = value;
    }

    /**
     * Gets the value of the pageSize property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getPageSize() {
        return pageSize;
    }

    /**
     * Sets the value of the pageSize property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setPageSize(Integer value) {
        this.pageSize = value;
    }

    /**
     * Gets the value of the result property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the result property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResult().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getResult() {
        // Same lazy creation. Because entries are Objects, no type check happens on add.
        if (result == null) {
            result = new ArrayList<Object>();
        }
        return this.result;
    }

    /**
     * Gets the value of the resultFields property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the resultFields property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResultFields().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IndexField }
     * 
     * 
     */
    public List<IndexField> getResultFields() {
        // Same lazy creation as getHighlightFields, so it never returns null.
        if (resultFields == null) {
            resultFields = new ArrayList<IndexField>();
        }
        return this.resultFields;
    }

    /**
     * Gets the value of the sort property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sort property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSort().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SortBean }
     * 
     * 
     */
    public List<SortBean> getSort() {
        // Same lazy creation as getHighlightFields, so it never returns null.
        if (sort == null) {
            sort = new ArrayList<SortBean>();
        }
        return this.sort;
    }

}
