/*
 * Rebuilds the hbm session whenever an ISysPropertyHbmMessage arrives, such as
 * SysPropertyHbmUpdateMessage, by calling the injected table service; other messages are ignored.
 */
package com.selnotix.kmss.sys.property.service.spring.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.property.service.ISysPropertyDbTableService;

/**
 * 通知db重新构建接收器
 * 
 *
 */
public class SysPropertyDbMessageReceiver extends DefaultMessageReceiver {

	protected ISysPropertyDbTableService sysPropertyDbTableService;

	/**
	 * Must be injected before messages arrive, because receiveMessage calls the service without a
	 * null check.
	 */
	public void setSysPropertyDbTableService(ISysPropertyDbTableService sysPropertyDbTableService) {
		this.sysPropertyDbTableService = sysPropertyDbTableService;
	}

	public void receiveMessage(IMessage message) throws Exception {
		if (message instanceof ISysPropertyHbmMessage) {
			// 重新构建hbm会话
			sysPropertyDbTableService.reBuildHbmSession();
		}
	}

}
