/*
 * Checked exception thrown when Serializer's Marshal or Unmarshal fails.
 */
package com.selnotix.kmss.third.ftsearch.serializer;

public class SeriallizeException extends Exception {
	public SeriallizeException() {
	}
	
    public SeriallizeException(String msg) {
    	super(msg);
    }

}
