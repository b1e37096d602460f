/*
 * Declares four lookups: a mapping per module, app message properties, order details, and a
 * docking mark per page name.
 */
package com.selnotix.kmss.fssc.common.interfaces;

import java.util.Map;

public interface IFsscCommonCtripService {
	
	public Map<String,Object> getMapping(String module) throws Exception;
	
	public Map<String,String> getAppMessageProperty(Map<String,String> map) throws Exception;
	
	public Map<String,Object> getOrderDetailInfo(Map<String,String> map) throws Exception;
	
	public Map<String,String> getDockingMark(String pageName) throws Exception;
}
