/*
 * Shared string codes for this service: task status values, sort types, route roles, client kinds,
 * result field names, service config keys and delete-check results. Classes such as
 * SourcePublisher implement this interface to use them unqualified.
 */
package com.selnotix.kmss.kms.lservice.constant;

public interface IServiceConst {
	// ---------学习任务集市类型------------
	String STATUS_TODO = "todo";
	/**
	 * As interface fields, all of these are implicitly public static final. Compare them to
	 * incoming strings with equals.
	 */
	String STATUS_ALMOST_DONE = "almostDone";
	String STATUS_DONE = "done";
	String STATUS_DOING = "doing";
	String STATUS_REDO = "redo";
	String STATUS_OVERTIME = "overTime";
	String STATUS_VIEW = "view";
	String STATUS_ADMIN_VIEW = "adminView";
	String STATUS_PREVIEW = "preview";
	String STATUS_STATIS = "statis";
	String STATUS_ICON = "icon";
	// --------------------------------

	// ----------排序类型------------
	String TYPE_ONCE = "once";
	String TYPE_MANUAL = "manual";
	// -----------------------------

	// ----------路由分类------------
	String URL_TEACHER = "teacher";
	String URL_STUDENT = "student";
	String URL_ADMIN = "admin";
	// -----------------------------

	// ---------- 客户端 ------------
	String CLIENT_PC = "pc";
	String CLIETN_MOBILE = "mobile";
	// -----------------------------

	// ---------服务状态------------
	String RESULT_STATUS = "status";
	String RESULT_START_TIME = "startTime";
	String RESULT_END_TIME = "endTime";
	// --------------------------------

	// ---------service配置------------
	String personKey = "personId";
	String mainKey = "mainId";
	String teacherKey = "teacherId";
	String subjectKey = "subject";
	String newEditionKey = "newEditionKey";
	String timeKey = "timeKey";
	String processKey = "processKey";
	String onlyNotifyDoneKey = "onlyNotifyDoneKey";
	// --------------------------------

	// ----------是否可删除微功能------------
	String HONOR_CAN_DELETE = "OK";
	String HONOR_CAN_NOT_DELETE = "ERROR";
	// --------------------------------
}
