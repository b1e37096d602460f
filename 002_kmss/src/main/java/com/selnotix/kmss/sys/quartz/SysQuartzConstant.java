/*
 * Integer codes for where a job runs: an assigned node or a single node.
 */
package com.selnotix.kmss.sys.quartz;

public interface SysQuartzConstant {
	
	/**
	 * 在指定节点执行
	 */
	public static final int RUNTYPE_ASSIGN_NODE = 2;
	
	/**
	 * 在单台执行
	 */
	public static final int RUNTYPE_SINGLENODE = 4;
	
	
}
