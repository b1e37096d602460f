/*
 * Defines the string codes used by circulation for reading order, spread scope and the read status
 * of each circulation record.
 */
package com.selnotix.kmss.sys.circulation.util;

/**
 * 传阅的常量类
 */
public interface CirculationConstants {

	/**
	 * 是否排序 0:乱序 1:顺序
	 */
	public static final String FDREGULAR_DISORDER = "0";
	/**
	 * These codes are strings, so compare stored values with equals rather than ==.
	 */
	public static final String FDREGULAR_ORDER = "1";
	/**
	 * 是否组织内传阅
	 */
	public static final String FDSPREADSCOPE_DEPT = "0";
	public static final String FDSPREADSCOPE_ORG = "1";
	public static final String FDSPREADSCOPE_OTHER = "2";
	/**
	 * 传阅记录阅读状态 
	 * 未阅读:10 撤回:11 过期:12 已阅读:13
	 * */
	public static final String OPINION_NOTREAD = "10";
	public static final String OPINION_RECALL = "11";
	public static final String OPINION_EXPIRED = "12";
	public static final String OPINION_READ = "13";
	
	
	
}
