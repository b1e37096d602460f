package com.selnotix.kmss.sys.ftsearch.search.facet;

/**
 * Selection mode of one facet, as carried by FacetHit.
 */
public enum SelectionOptions {
    Single,  // only one value can be selected
    MultiOr, // multiple value can be selected
    MultiAnd
}
