package com.selnotix.kmss.third.ftsearch.mapping;

public abstract class OperatorMapping {
}
