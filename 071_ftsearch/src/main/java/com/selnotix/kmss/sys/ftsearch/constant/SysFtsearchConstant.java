/*
 * String constants for the simple and advanced search types and the flag value for selecting all
 * modules.
 */
package com.selnotix.kmss.sys.ftsearch.constant;

/**
 * 全文检索常量类
 */
public interface SysFtsearchConstant {
	
	public static final String SYSFTEARCHTYPE_SIMPLE = "0";     //简单模式
    
    public static final String SYSFTEARCHTYPE_ADVANCED = "1";   //高级模式
    
	public static final String SYSFTEARCHFLAG_SELECTALL = "1";  //是否选择全部模块
}
