package com.selnotix.kmss.third.ftsearch.facet.schema;

public class RangeItem {
}
