package com.selnotix.kmss.third.ftsearch.core;

public enum SortOrder {
}
