/*
 * Shared string and int codes for task status, notification type, analysis options, acceptance,
 * to-do completion settings and assignor flags.
 */
package com.selnotix.kmss.sys.task.interfaces;

public interface Constants {

	/**
	 * 未开始
	 */
	public static final String STATUS_INACTIVE = "1";
	
	/**
	 * 进行中
	 */
	public static final String STATUS_PROGRESS = "2";
	
	/**
	 * 已完成
	 */
	public static final String STATUS_COMPLETE = "3";
	
	/**
	 * 终止
	 */
	public static final String STATUS_TERMINATE = "4";
	
	/**
	 * 驳回
	 */
	public static final String STATUS_OVERRULE = "5";

	/**
	 * 已关闭
	 */
	public static final String STATUS_CLOSE = "6";

	/**
	 * Comma-separated status codes for tasks not completed: inactive, in progress, terminated and
	 * overruled; completed and closed are left out.
	 */
	public static final String STATUS_COMPLETE_FALSE = "1,2,4,5";
	
	public static final String STATUS_COMPLETE_TRUE = "3";
	
	/**
	 * Generic yes and no flags as the strings 1 and 0.
	 */
	public static final String STATUS_TRUE = "1";
	
	public static final String STATUS_FALSE = "0";
	
	public static final String NOTIFY_TYPE_1 = "1";
	
	public static final String NOTIFY_TYPE_2 = "2";
	
	public static final String NOTIFY_TYPE_3 = "3";
	
	public static final String NOTIFY_TYPE_4 = "4";
	

	// 分析中的数据类型(1:创建时间；2:计划完成时间)
	public static final String ANALYZE_CREATETIME = "1";
	public static final String ANALYZE_PLANTIME = "2";
	// 分析中的对象类型(1:部门；2:人员)
	public static final String ANALYZE_OBJ_TYPE_DEPT = "1";
	public static final String ANALYZE_OBJ_TYPE_PERSON = "2";

	/**
	 * Acceptance flags are ints, unlike the string codes above.
	 */
	public static final int TASK_ISACCEPTED_NO = 0;

	public static final int TASK_ISACCEPTED_YES = 1;

	// 任务：待办处理完成配置“立即完成”
	public static final String TODO_TASK_FINISH_CONFIG_RIGHTAWAY = "1";
	// 任务：待办处理完成配置“达到百分之多少完成”
	public static final String TODO_TASK_FINISH_CONFIG_AHUNDREDPERCENT = "2";

	/**
	 * Assignor flags are the literal strings true and false, not 1 and 0.
	 */
	public static final String TASK_ASSIGNOR_TRUE = "true";

	public static final String TASK_ASSIGNOR_FALSE = "false";
}
