/*
 * Converts one value into text for a cell and may throw.
 */
package com.selnotix.kmss.util.excel;

/**
 * <p>Title: KmssFormat.java</p>
 */
public interface KmssFormat {
	String format(Object srcObject)throws Exception;
}
