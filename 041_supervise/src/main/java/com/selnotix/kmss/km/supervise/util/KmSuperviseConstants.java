package com.selnotix.kmss.km.supervise.util;

/**
 * 督办模块常量类
 */
public interface KmSuperviseConstants {
	//==================任务的fdTaskType，任务类型==================
	String TYPE_PROJECT = "10";// 工程任务
	/**
	 * Codes are strings compared with equals, so the exact text stored must not change.
	 */
	String TYPE_MAKE_PLAN = "20";// 制订方案
	String TYPE_FEEDBACK = "30";// 周期任务
	String TYPE_STAGE = "40";// 阶段任务
	String TYPE_TERMINATION = "50";// 终结任务
	String TYPE_SETUP = "60";// 部署任务

	//==================任务的fdTaskStatus，任务状态==================
	String TASK_STATUS_NOT_START = "0";// 未启动
	String TASK_STATUS_UNDER_WAY = "1";// 进行中
	String TASK_STATUS_FINISH = "2";// 完结（任务完成）

	//==================任务的fdIsChange，任务是否变更==================
	String IS_CHANGE_YES = "true";// 是
	/**
	 * These are the strings "true" and "false", not booleans.
	 */
	String IS_CHANGE_NO = "false";// 否

	//==================任务的fdIsNotify，是否通知==================
	String IS_NOTIFY_YES = "true";// 是
	String IS_NOTIFY_NO = "false";// 否

	//==================任务的tabStatus，页签==================
	// 主要是首页搜索的tab
	String IS_MY_CHARGE = "myCharge";// 我负责的
	String IS_MY_UNDERTAKE = "myUndertake";// 我承办的
	String IS_LEAD_CONCERN = "leadConcern";// 领导关注的
	String IS_MY_MANAGE = "myManage";// 我管理的
	String IS_MY_CONCERN = "myConcern";// 我关注人
	String IS_MY_SUP = "mySup";// 我协办

	// 主要是我的任务的tab
	String TAB_STATUS_ALL = "all";// 全部
	String TAB_STATUS_DELAY = "delay"; // 已延期
	String TAB_STATUS_SOON_DELAY = "soonDelay"; // 即将延期
	String TAB_STATUS_CONCERN = "concern"; // 我关注的
	String TAB_STATUS_NOT_BACK = "notBack"; // 未反馈
	String TAB_STATUS_DELAY_NOT_BACK = "delayNotBack"; // 延期上报

	//==================任务反馈的fdBackType，反馈类型 ==================
	String BACK_TYPE_UNIT = "unit"; // 单位
	String BACK_TYPE_STAGE = "stage";// 按阶段（任务）
	String BACK_TYPE_DEPT = "dept"; // 按部门

	//==================督办任务的fdTaskBackType，督办任务的反馈周期 ==================
	String TASK_BACK_TYPE_DEFAULT = "0";// 无周期
	/**
	 * "1" to "5" are the branch keys in CycleDateUtil. "0" makes getBackdays return only the end
	 * date. Each code also starts a period id, so it must stay one character.
	 */
	String TASK_BACK_TYPE_WEEK = "1";// 周周期
	String TASK_BACK_TYPE_DOUBLE_WEEK = "2";// 双周周期
	String TASK_BACK_TYPE_MONTH = "3";// 月周期
	String TASK_BACK_TYPE_THREE_MONTH = "4";// 季度周期
	String TASK_BACK_TYPE_YEAR = "5";// 年度周期

	//==================督办的fdSuperviseStatus，督办的状态 ==================
	String SUPERVISE_STATUS_NORMAL = "10";// 正常
	/**
	 * Finished (35, 38, 40), stopped (50) and pending change (60) share this field with the
	 * ongoing states.
	 */
	String SUPERVISE_STATUS_SOON_DELAY = "20";// 即将延期
	String SUPERVISE_STATUS_DELAY = "30";// 已延期
	String SUPERVISE_STATUS_DELAY_FINISH = "35";// 超时完成
	String SUPERVISE_STATUS_NORMAL_FINISH = "38";// 按时完成
	String SUPERVISE_STATUS_FINISH = "40";// 完结
	String SUPERVISE_STATUS_STOP = "50";// 终止
	String SUPERVISE_STATUS_CHANGE = "60";// 待批复（变更）

	//==================阶段反馈的fdBackType，反馈的来源==================
	String BACK_TYEP_TASK = "0";// 任务的反馈
	String BACK_TYEP_STAGE = "1";// 阶段的反馈

	//==================督办任务的fdSuperviseStatus，督办任务的状态 ==================
	String TASK_STATUS_NORMAL = "10";// 正常
	/**
	 * Task statuses reuse 10, 20 and 30 with the same meanings as the supervise statuses.
	 */
	String TASK_STATUS_SOON_DELAY = "20";// 即将延期
	String TASK_STATUS_DELAY = "30";// 已延期

	//==================通知动态的fdType，通知动态的类型==================
	// 动态：0=创建督办、1=督办变更、2=阶段反馈、3=任务反馈、4=督办完结、5=督办终止、6=批阅、7=批复、8=制定行动方案
	String DYNAMIC_TYPE_MAIN = "0";// 督办主文档
	/**
	 * One code per dynamic type, 0 to 8, matching the list above.
	 */
	String DYNAMIC_TYPE_CHANGE = "1";// 督办变更
	String DYNAMIC_TYPE_STAGE = "2";// 阶段反馈
	String DYNAMIC_TYPE_TASK = "3";// 任务反馈
	String DYNAMIC_TYPE_FINISH = "4";// 督办完结
	String DYNAMIC_TYPE_STOP = "5";// 督办终止
	String DYNAMIC_TYPE_REMARK = "6";// 批阅
	String DYNAMIC_TYPE_INSTRUCTION = "7";// 批复
	String DYNAMIC_TYPE_PLAN = "8";// 行动方案
}
