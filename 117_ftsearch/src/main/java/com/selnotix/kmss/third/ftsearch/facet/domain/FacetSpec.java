/*
 * Holds a facet's sort spec and item limit as a plain bean; both stay null until set through the
 * two-argument constructor or the setters.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

/**
 * How a facet's items are returned: their order and how many at most.
 */
public class FacetSpec extends AbstractDTO {

	private static final long serialVersionUID = 1L;

	private FacetSortSpec sort;

	/**
	 * Boxed, so null means no limit was given.
	 */
	private Integer maxSize;

	public FacetSpec() {
	}

	public FacetSpec(FacetSortSpec sort, Integer maxSize) {
		this.sort = sort;
		this.maxSize = maxSize;
	}

	public FacetSortSpec getSort() {
		return sort;
	}

	public void setSort(FacetSortSpec sort) {
		this.sort = sort;
	}

	public Integer getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(Integer maxSize) {
		this.maxSize = maxSize;
	}
}
