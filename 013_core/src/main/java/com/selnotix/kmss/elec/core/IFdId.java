/*
 * Contract for objects whose primary key fdId can be read and set.
 */
package com.selnotix.kmss.elec.core;

public interface IFdId {

	/**
	 * 主键
	 */
	public String getFdId();

	public void setFdId(String fdId) ;
}
