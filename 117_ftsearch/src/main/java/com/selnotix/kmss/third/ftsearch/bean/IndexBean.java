package com.selnotix.kmss.third.ftsearch.bean;

public class IndexBean {
}
