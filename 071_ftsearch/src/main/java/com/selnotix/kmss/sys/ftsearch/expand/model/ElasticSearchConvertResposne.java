package com.selnotix.kmss.sys.ftsearch.expand.model;

public class ElasticSearchConvertResposne {
}
