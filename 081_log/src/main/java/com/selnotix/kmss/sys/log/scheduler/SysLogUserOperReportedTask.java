/*
 * When the log service is enabled, broadcasts a scan message with openScan set to true through
 * MessageCenter.sendToAll. SysQuartzLogScanReceiver then calls LogReportManager.scanFile. Send
 * errors are only logged.
 */
package com.selnotix.kmss.sys.log.scheduler;

import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.sys.log.config.SysLogConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *用户操作日志上报定时器 
 */
public class SysLogUserOperReportedTask {

	private static Logger logger = LoggerFactory
			.getLogger(SysLogUserOperReportedTask.class);

	public void reportedLog() {
		if (SysLogConfig.openLogService) {
			SysQuartzLogScanMessage message = new SysQuartzLogScanMessage(
					true);
			try {
				MessageCenter.getInstance().sendToAll(message);
			} catch (Exception e) {
				logger.error("scan path file task", e);
			}
		}
	}
}
