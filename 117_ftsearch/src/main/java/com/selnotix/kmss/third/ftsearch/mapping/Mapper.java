package com.selnotix.kmss.third.ftsearch.mapping;

public interface Mapper {
}
