/*
 * Declares three housekeeping operations: two take a scheduled-job context, while deleting from
 * the temporary directory takes no arguments.
 */
package com.selnotix.kmss.sys.attachment.service;

import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

public interface ISysAttClearService {
	/**
	 * 移动历史附件至 用户配置的临时文件目录
	 *
	 * @param context
	 */
	void moveHisAttachments(SysQuartzJobContext context);

	/**
	 * 删除临时目录的附件
	 * 
	 */
	void delHisAttachments();

	/**
	 * Third job-context entry point, called the same way as the move operation; all behaviour
	 * lives in implementations.
	 */
	void clearWpsOaassistLocks(SysQuartzJobContext context);
}
