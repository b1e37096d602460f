package com.selnotix.kmss.third.ftsearch.core;

public class KeyValue {
}
