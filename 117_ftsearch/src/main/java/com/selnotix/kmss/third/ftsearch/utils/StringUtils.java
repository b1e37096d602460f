package com.selnotix.kmss.third.ftsearch.utils;

public class StringUtils {
}
