/*
 * Holds shared codes for the automatic form-fill feature: the service and method names that
 * scheduled jobs call back, integer flags for enabling, end type, non-working-day handling, filler
 * skipping, timeout action and repeat reminders, and cycle units with their lengths in seconds.
 * Both timeout entries name the same service and differ only in method, so one service receives
 * both the plain timeout callback and the repeated-reminder callback.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.constant;

public class ModelingAutomaticFillConstant {

	//定时器serviceName
	public static final String AUTO_FILL_QUARTZ_JOB_SERVICE_NAME = "modelingAutomaticFillService";

	//定时器methodName
	public static final String AUTO_FILL_QUARTZ_JOB_METHOD_NAME = "doTimerJob";

	//定时器超时回调serviceName
	public static final String TIMEOUT_QUARTZ_JOB_SERVICE_NAME = "modelingAutoTimeoutStrategyService";

	//定时器超时回调methodName
	public static final String TIMEOUT_QUARTZ_JOB_METHOD_NAME = "doTimerJob";

	//定时器重复提醒超时回调serviceName
	public static final String TIMEOUT__REPEAT_REMIND_QUARTZ_JOB_SERVICE_NAME = "modelingAutoTimeoutStrategyService";

	//定时器重复提醒超时回调methodName
	public static final String TIMEOUT_REPEAT_REMIND_QUARTZ_JOB_METHOD_NAME = "doRepeatRemindTimerJob";

	/**
	 * 是否启用
	 */
	public static final int IS_ENABLE_NO = 0;
	public static final int IS_ENABLE_YES = 1;


	/**
	 * 任务结束类型
	 */
	//一次性完成
	public static final int END_TYPE_ONLY_ONCE = -1;
	//按时间结束
	public static final int END_TYPE_TIME = 1;
	//按重复次数结束
	public static final int END_TYPE_REPEAT_COUNT = 2;
	//不限结束
	public static final int END_TYPE_UNLIMITED = 3;

	/**
	 * 遇非工作日处理方式
	 * 1：正常执行
	 * 2：跳过本次执行
	 */
	public static final int NON_WORKING_DAY_WAY_NORMAL = 1;
	/**
	 * Unlike the 0/1 flags in this class, these two codes start at 1, so a value of 0 matches
	 * neither of them.
	 */
	public static final int NON_WORKING_DAY_WAY_JUMP = 2;

	/**
	 * 是否跳过已填写用户的提醒
	 */
	public static final int IS_JUMP_FILLER_NO = 0;
	public static final int IS_JUMP_FILLER_YES = 1;

	/**
	 * 超时调度策略动作类型 : 0为催办 ，1为禁止提交 
	 */
	public static final int ACTION_TYPE_URGE = 0;
	public static final int ACTION_TYPE_PROHIBITED_SUBMIT = 1;

	/**
	 * 是否开启重复提醒配置 :0-否 1-是
	 */
	public static final int IS_REPEAT_REMINDER_NO = 0;
	public static final int IS_REPEAT_REMINDER_YES = 1;

	/**
	 * 重复提醒周期类型  时、天、周、月、季、年
	 */
	public static final String REPEAT_CYCLE_TYPE_HOUR = "时";
	/**
	 * Cycle types are single Chinese characters, so a stored cycle type must equal one of these
	 * exact strings to match.
	 */
	public static final String REPEAT_CYCLE_TYPE_DAY = "天";
	public static final String REPEAT_CYCLE_TYPE_WEEK = "周";
	public static final String REPEAT_CYCLE_TYPE_MONTH = "月";
	public static final String REPEAT_CYCLE_TYPE_SEASON = "季";
	public static final String REPEAT_CYCLE_TYPE_YEAR = "年";

	/**
	 * 各周期类型对应的时长（秒）
	 */
	public static final long REPEAT_CYCLE_TIME_STAMP_TYPE_HOUR = 3600;
	/**
	 * Month, season and year are fixed lengths of 30, 90 and 365 days, for example 30 × 86400 =
	 * 2592000, so they do not follow calendar months or leap years.
	 */
	public static final long REPEAT_CYCLE_TIME_STAMP_TYPE_DAY = 86400;
	public static final long REPEAT_CYCLE_TIME_STAMP_TYPE_WEEK = 604800;
	public static final long REPEAT_CYCLE_TIME_STAMP_TYPE_MONTH = 2592000;
	public static final long REPEAT_CYCLE_TIME_STAMP_TYPE_SEASON = 7776000;
	public static final long REPEAT_CYCLE_TIME_STAMP_TYPE_YEAR = 31536000;

}
