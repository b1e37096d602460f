/*
 * Serializable base type for query classes; it declares no members of its own.
 */
package com.selnotix.kmss.third.ftsearch.core;

import java.io.Serializable;

public abstract class SearchQuery implements Serializable {

	/**
	 * Field serialVersionUID.
	 */
	private static final long serialVersionUID = 2274749325054309381L;

}
