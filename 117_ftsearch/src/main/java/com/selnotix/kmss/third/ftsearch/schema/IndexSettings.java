package com.selnotix.kmss.third.ftsearch.schema;

public class IndexSettings {
}
