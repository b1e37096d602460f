package com.selnotix.kmss.third.ftsearch.commons.graph;

public class VNode {
}
