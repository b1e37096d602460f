/*
 * Declares an empty public class with no fields or methods.
 */
package com.selnotix.kmss.sys.modeling.main.service.action;

public class Test {
	
}
