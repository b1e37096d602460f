package com.selnotix.kmss.sys.ftsearch.search;

public class LksHitList {
}
