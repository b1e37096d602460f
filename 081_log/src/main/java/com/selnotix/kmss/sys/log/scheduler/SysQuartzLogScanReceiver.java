/*
 * Handles the broadcast scan message. It casts the message to SysQuartzLogScanMessage and, when
 * openScan is true, fills this node's upload queue by calling LogReportManager.scanFile.
 */
package com.selnotix.kmss.sys.log.scheduler;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;

/**
 *扫描文件消息接收
 */
public class SysQuartzLogScanReceiver extends DefaultMessageReceiver {

	public void receiveMessage(IMessage message) throws Exception {
		SysQuartzLogScanMessage sysQuartzLogLookupMessage = (SysQuartzLogScanMessage) message;
		if (sysQuartzLogLookupMessage.getOpenScan()) {
			LogReportManager.scanFile();
		}
	}
}
