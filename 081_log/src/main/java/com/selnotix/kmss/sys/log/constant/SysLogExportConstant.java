package com.selnotix.kmss.sys.log.constant;

/**
 * 日志导出任务常量
 */
public interface SysLogExportConstant {
	// 状态常量
	// 导出中
	public final static int STATE_EXPORTING = 0;
	// 可下载
	public final static int STATE_DOWNLOAD_ABLE = 1;
	// 已过期
	public final static int STATE_EXPIRED = 2;
	// 已删除
	public final static int STATE_DELETED = 3;
	// 失败
	public final static int STATE_FAILURE = 4;
	// 操作日志类型
	public final static int LOG_TYPE_OPER = 0;
	// 登录日志
	public final static int LOG_TYPE_LOGIN = 1;
	// 注销日志
	public final static int LOG_TYPE_LOGOUT = 2;
	// 系统日志
	public final static int LOG_TYPE_SYSTEM = 3;
	// 组织日志
	public final static int LOG_TYPE_ORG = 4;
	// 权限日志
	public final static int LOG_TYPE_AUTH = 5;
}
