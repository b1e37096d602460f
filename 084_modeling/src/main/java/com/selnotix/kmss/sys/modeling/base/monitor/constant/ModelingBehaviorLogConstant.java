/*
 * Holds the shared codes for behavior logs: integer status codes stored on a log, string keys
 * naming the statistics periods, a message key for manual stops and a Redis lock key for the
 * success-count insert.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.constant;

/**
 * 模型行为日志常量
 */
public class ModelingBehaviorLogConstant {

	/**
	 * Status codes are compared by value, as the action does with RUNNING (1) before publishing a
	 * stop, so changing a number changes what stored logs mean.
	 */
	public static final int MODELING_BEHAVIOR_LOG_STATUS_WAIT = 0; //等待
	public static final int MODELING_BEHAVIOR_LOG_STATUS_RUNNING = 1; //运行中
	public static final int MODELING_BEHAVIOR_LOG_STATUS_SUCCESS = 2; //成功
	public static final int MODELING_BEHAVIOR_LOG_STATUS_FAIL = 3; //失败
	public static final int MODELING_BEHAVIOR_LOG_STATUS_SUSPEND = 4; //暂停
	public static final int MODELING_BEHAVIOR_LOG_STATUS_SUSPENDING = 5; //暂停中

	public static final String MODELING_BEHAVIOR_LOG_TOTAL_TYPE_DAY = "day"; //日
	public static final String MODELING_BEHAVIOR_LOG_TOTAL_TYPE_WEEK = "week"; //周
	public static final String MODELING_BEHAVIOR_LOG_TOTAL_TYPE_MONTH = "month"; //月
	public static final String MODELING_BEHAVIOR_LOG_TOTAL_TYPE_THREE_MONTH = "threeMonth"; //三个月
	public static final String MODELING_BEHAVIOR_LOG_TOTAL_TYPE_HALF_YEAR = "halfYear"; //半年
	public static final String MODELING_BEHAVIOR_LOG_TOTAL_TYPE_YEAR = "year"; //年

	public static final String MODELING_BEHAVIOR_MANUAL_STOP_RUNNING = "MODELING_BEHAVIOR_MANUAL_STOP_RUNNING"; //手动停止运行中日志

	/** 行为日志成功统计 redis锁 key*/
	public static final String REDIS_KEY_SYS_MODELING_BEHAVIOR_LOG_COUNT_TOTAL_INSERT = "sysModelingBehaviorLogCountTotal:insert";
}
