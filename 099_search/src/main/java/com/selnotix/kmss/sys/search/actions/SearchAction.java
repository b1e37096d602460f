package com.selnotix.kmss.sys.search.actions;

public class SearchAction {
}
