/*
 * Exception type for index schema data-access failures, built from a message alone or from a
 * message with its cause.
 */
package com.selnotix.kmss.third.ftsearch.schema.dao;

import com.selnotix.kmss.third.ftsearch.OneSearchRTException;

public class IndexSchemaDaoException extends OneSearchRTException {

	public IndexSchemaDaoException(String message, Throwable cause) {
		super(message, cause);
	}

	public IndexSchemaDaoException(String message) {
		super(message);
	}

}
