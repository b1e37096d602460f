/*
 * Selection modes a facet item can carry: one value, or several combined.
 */
package com.selnotix.kmss.third.ftsearch.facet.domain;

public enum SelectionOptions {  
	 Single, MultiOr, MultiAnd
}
