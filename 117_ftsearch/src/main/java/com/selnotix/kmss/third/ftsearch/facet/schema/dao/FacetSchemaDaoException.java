/*
 * Exception for facet schema DAO failures, built from a message and an optional cause and passed
 * to OneSearchRTException.
 */
package com.selnotix.kmss.third.ftsearch.facet.schema.dao;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;

public class FacetSchemaDaoException extends OneSearchRTException {

	public FacetSchemaDaoException(String msg, Throwable e) {
		super(msg, e);
	}
	
	public FacetSchemaDaoException(String msg) {
		super(msg);
	}
}
