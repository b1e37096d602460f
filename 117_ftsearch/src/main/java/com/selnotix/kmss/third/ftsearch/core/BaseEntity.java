package com.selnotix.kmss.third.ftsearch.core;

import java.io.Serializable;

/**
 * Entity with an id that also gets the AbstractDTO copy and compare helpers.
 */
public abstract class BaseEntity extends AbstractDTO implements Entity {

	public BaseEntity() {

	}

	/**
	 * Method setId.
	 * 
	 * @param id
	 *            Serializable
	 */
	public abstract void setId(Serializable id);

	/**
	 * Method getId.
	 * 
	 * @return Serializable
	 */
	public abstract Serializable getId();

}
