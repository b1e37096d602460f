/*
 * Contract for turning an object into bytes and back; both directions report failures as
 * SeriallizeException.
 */
package com.selnotix.kmss.third.ftsearch.serializer;

public interface Serializer {
	
	public static final String PREFIX_CDATA = "<![CDATA[";
	public static final String SUFFIX_CDATA = "]]>";
	
	public byte[] Marshal(Object domObject) throws SeriallizeException;
	
	public Object Unmarshal(byte[] myObject) throws SeriallizeException;

}
