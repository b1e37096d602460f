/*
 * Short codes stored on transfer modules and tasks: module presence, a marker for automatic tasks,
 * task lifecycle status and result severity.
 */
package com.selnotix.kmss.sys.admin.transfer.constant;

/**
 * The task action's list filter groups statuses 0 and 2 as unfinished and 1 and 3 as finished; 9
 * belongs to neither group.
 */
public interface ISysAdminTransferConstant {
	
	// 模块状态
	// 存在
	public static final Short MODULE_STATUS_EXIST = Short.valueOf("1");
	// 不存在
	public static final Short MODULE_STATUS_NOT_EXIST = Short.valueOf("0");
	
	// 自动处理任务
	public static final Short TASK_AUTO = Short.valueOf("-1");
	
	// 任务状态
	// 未执行
	public static final Short TASK_STATUS_NOT_RUNED = Short.valueOf("0");
	// 已执行
	public static final Short TASK_STATUS_RUNED = Short.valueOf("1");
	// 未读
	public static final Short TASK_STATUS_NOT_READ = Short.valueOf("2");
	// 执行结果已读
	public static final Short TASK_STATUS_READ = Short.valueOf("3");
	// 已删除
	public static final Short TASK_STATUS_DELETED = Short.valueOf("9");
	
	// 任务执行结果
	public static final Short TASK_RESULT_INFO = Short.valueOf("0");
	public static final Short TASK_RESULT_WARN = Short.valueOf("1");
	public static final Short TASK_RESULT_ERROR = Short.valueOf("2");
}
