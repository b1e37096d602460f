package com.selnotix.kmss.third.ftsearch.bean.elasticsearch.head;

public class BaseJsonObject {
}
