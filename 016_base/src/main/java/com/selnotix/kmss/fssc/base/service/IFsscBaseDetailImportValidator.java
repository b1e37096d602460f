/*
 * Detail-import validator: judges one value using a handler map.
 */
package com.selnotix.kmss.fssc.base.service;

import java.util.Map;

public interface IFsscBaseDetailImportValidator {
	
	public  Boolean validate(Map<String, Object> handler, Object value) throws Exception;
	
}
