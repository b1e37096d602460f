/*
 * Enum contract exposing a stored code and an internationalization resource key.
 */
package com.selnotix.kmss.elec.core;

public interface IEnum {

	public String getCode();

	public String getResourceKey();
}
