/*
 * Declares five calls that each take and return a string map: add, fileInfo, publish, refuse and
 * delete.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

public interface IFsscCommonSiitService {
	
	public Map<String,String> add(Map<String,String> map) throws Exception;
	
	public Map<String,String> fileInfo(Map<String,String> map) throws Exception;

	public Map<String,String> publish(Map<String,String> map) throws Exception;
	
	public Map<String,String> refuse(Map<String,String> map) throws Exception;
	
	public Map<String,String> delete(Map<String,String> map) throws Exception;
	
}
