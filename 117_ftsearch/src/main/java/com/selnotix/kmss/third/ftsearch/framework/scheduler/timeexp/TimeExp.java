package com.selnotix.kmss.third.ftsearch.framework.scheduler.timeexp;

import com.selnotix.kmss.third.ftsearch.core.AbstractDTO;

/**
 * 时间表达式基类
 * 
 */
public class TimeExp extends AbstractDTO {
	
	/** 所有（全部）的通配符 */
	public static final String SC_All = "*";
	
	/** 不指定值的通配符，用于日和星期字段 */
	public static final String SC_Ignore = "?";
	
	/** 时间段通配符 */
	public static final String SC_TimeSection = "-";
	
	/** 关键点特殊通配符 */
	public static final String SC_TimePoints = ",";

}
