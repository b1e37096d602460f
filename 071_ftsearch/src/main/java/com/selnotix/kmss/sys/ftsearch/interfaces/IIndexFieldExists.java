/*
 * Asks whether an index flow already contains a named field.
 */
package com.selnotix.kmss.sys.ftsearch.interfaces;

/**
 * 索引流程中是否已包含字段
 * 
 */
public interface IIndexFieldExists {
		
	public boolean isFieldExists(String modelName, String para, String fieldName);
	
}
