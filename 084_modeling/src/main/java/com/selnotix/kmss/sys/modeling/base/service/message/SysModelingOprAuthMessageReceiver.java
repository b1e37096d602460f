/*
 * For any ISysModelingOprAuthMessage, reloads SysConfigs and then rebuilds role operation
 * permissions through a new SysModelingExtendOprAuthHandler. Errors are logged, not rethrown.
 */
package com.selnotix.kmss.sys.modeling.base.service.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.modeling.auth.service.spring.SysModelingExtendOprAuthHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务建模操作权限 消息接收者 用于集群的支持
 */
public class SysModelingOprAuthMessageReceiver extends DefaultMessageReceiver {
	private final Logger log = LoggerFactory.getLogger(getClass());

	public void receiveMessage(IMessage message) throws Exception {
		// Matches on the interface, so any implementation, not just SysModelingOprAuthMessage,
		// triggers the refresh.
		if (message instanceof ISysModelingOprAuthMessage) {
			if (log.isDebugEnabled()) {
				log.debug("业务建模操作权限配置生效群集消息接收者执行权限刷新");
			}
			try {
				SysConfigs.reload();
				new SysModelingExtendOprAuthHandler().handleRoleOpr();
			}catch (Exception ex){
				log.error(ex.getMessage(),ex);
			}
		}
	}
}
