/*
 * A cluster message carrying a single flag, openScan, which tells SysQuartzLogScanReceiver whether
 * to scan the log folder and queue its files.
 */
package com.selnotix.kmss.sys.log.scheduler;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 *扫描文件消息发送
 */
public class SysQuartzLogScanMessage implements IMessage {
	private static final long serialVersionUID = 4472233843636884923L;

	private Boolean openScan;

	public Boolean getOpenScan() {
		return openScan;
	}

	public void setOpenScan(Boolean openScan) {
		this.openScan = openScan;
	}

	public SysQuartzLogScanMessage(Boolean openScan) {
		this.openScan = openScan;
	}

}
