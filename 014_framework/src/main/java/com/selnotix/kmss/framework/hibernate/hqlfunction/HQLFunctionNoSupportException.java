/*
 * Checked exception with only a no-argument constructor, carrying no message.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction;

public class HQLFunctionNoSupportException extends Exception{

	private static final long serialVersionUID = 1842004376350979737L;
	
	public HQLFunctionNoSupportException() {
		
	}
	
	

}
