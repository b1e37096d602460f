/*
 * Declares one lookup that returns a configuration value for a key.
 */
package com.selnotix.kmss.km.cogroup.interfaces;

public interface ICogroupConfigService {

	String getValuebyKey(String key);

}
