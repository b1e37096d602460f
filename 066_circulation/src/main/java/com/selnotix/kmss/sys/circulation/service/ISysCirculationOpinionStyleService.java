/*
 * Supplies style HTML as a string for circulation opinions.
 */
package com.selnotix.kmss.sys.circulation.service;

public interface ISysCirculationOpinionStyleService {
	
	public String getStyleHTML();
}
