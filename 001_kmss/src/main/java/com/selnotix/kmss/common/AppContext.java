/*
 * Holds one process-wide static flag named isInit, initially false.
 */
package com.selnotix.kmss.common;

public class AppContext {
	
	public static boolean isInit = false;
	
}
