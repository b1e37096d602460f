package com.selnotix.kmss.third.ftsearch.facet.domain.dateitem;

public class DateRangeEntry {
}
