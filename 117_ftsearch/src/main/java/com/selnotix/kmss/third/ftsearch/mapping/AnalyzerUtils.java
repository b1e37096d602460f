package com.selnotix.kmss.third.ftsearch.mapping;

public class AnalyzerUtils {
}
