package com.selnotix.kmss.third.ftsearch.facet.domain;

public class FacetSpec {
}
