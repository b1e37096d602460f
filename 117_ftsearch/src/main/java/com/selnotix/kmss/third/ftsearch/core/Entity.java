package com.selnotix.kmss.third.ftsearch.core;

import java.io.Serializable;

/**
 * Anything identified by a Serializable id.
 */
public interface Entity {

	/**
	 * Method setId.
	 * 
	 * @param id
	 *            Serializable
	 */
	void setId(Serializable id);

	/**
	 * Method getId.
	 * 
	 * @return Serializable
	 */
	Serializable getId();

}
