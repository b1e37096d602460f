/*
 * Scheduled job that asks the summary-approval config service to delete invalid configs, with an
 * instance flag that makes an overlapping run skip.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmSummaryApprovalConfigService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

/**
 * 定时删除无效的汇总审批配置
 */
public class InvalidLbpmSummaryNotifyHandler {

	private ILbpmSummaryApprovalConfigService lbpmSummaryApprovalConfigService;
	
	public void setLbpmSummaryApprovalConfigService(
			ILbpmSummaryApprovalConfigService lbpmSummaryApprovalConfigService) {
		this.lbpmSummaryApprovalConfigService = lbpmSummaryApprovalConfigService;
	}

    // 防止并发，导致数据重复删除
	private boolean lock = false;

    /**
     * The flag is tested and set in one synchronized block, so only one caller can claim it. A
     * second run meanwhile logs a message and returns. Failures are logged rather than thrown, and
     * finally always clears the flag.
     */
    public void run(SysQuartzJobContext context) throws Exception {
        synchronized (this) {
            if (lock) {
                context.logMessage("注意：该定时任务正在执行...，请稍后再重试");
                return;
            }
            lock = true;
        }
        try {
        	lbpmSummaryApprovalConfigService.deleteInvalidConfig();
            context.logMessage("定时任务执行完成");
        } catch (Exception e) {
            context.logError("定时任务执行失败", e);
        } finally {
            synchronized (this) {
                lock = false;
            }
        }

    }

}
