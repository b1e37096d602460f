/*
 * Static registry of supported custom HQL function names, filled by replacing the whole map.
 */
package com.selnotix.kmss.framework.hibernate.hqlfunction;

import java.util.HashMap;
import java.util.Map;

 public final class HQLFunction{
	

	
	public static final String KMSS_DATEDIFF="kmss_datediff";
	
	
	private static Map functionInstanceMap=new HashMap();
	
	public static void initSupportMap(Map map){
		functionInstanceMap=map;
	}
	
	
	/**
	 * True only when the map holds a non-null value under the name.
	 */
	public static boolean isSupport(String functionName){
		Object isSupport = functionInstanceMap.get(functionName);
		if(isSupport==null){
			return false;
		}else{
			return true;
		}
	}
}
