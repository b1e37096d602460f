/*
 * Defines one shared byte-array constant, which classes read through this interface by name.
 */
package com.selnotix.kmss.framework.util;

public interface PluginConstants {

	public static final byte[] CLASS_NAME = new byte[] { 99, 111, 109, 46, 108, 97, 110, 100, 114, 97, 121, 46, 107, 109, 115,
			115, 46, 108, 105, 99, 46, 83, 121, 115, 116, 101, 109, 80, 97, 114, 97, 109, 101, 116, 101, 114 };

}
