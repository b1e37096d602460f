/*
 * Runs modeling cluster broadcasts on the receiving node. It ignores other message types, fetches
 * the Spring bean named by actionBean, casts it to ISysModelingClusterHandlerAfterReceivier and
 * passes it the whole message. Failures are logged and not rethrown.
 */
package com.selnotix.kmss.sys.modeling.base.service.message;

import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingClusterHandlerAfterReceivier;
import com.selnotix.kmss.util.SpringBeanUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 业务建模 - 集群消息接收。
 * 接收方根据actionBean取得处理实例并执行
 */
public class SysModelingClusterMessageReceiver extends DefaultMessageReceiver {
	private final Logger log = LoggerFactory.getLogger(getClass());

	@Override
	public void receiveMessage(IMessage message) throws Exception {
		if (message instanceof SysModelingClusterMessage) {
			SysModelingClusterMessage clusterMsg = (SysModelingClusterMessage) message;
			if (log.isDebugEnabled()) {
				log.debug("【业务建模】集群接受到执行消息，执行类型为" + clusterMsg.getActionType() + ",正在执行...");
			}

			// A missing bean, a bean of the wrong type and an exception from doService all end in
			// this catch. The return also skips the completion log.
			try {
				ISysModelingClusterHandlerAfterReceivier handler = (ISysModelingClusterHandlerAfterReceivier) SpringBeanUtil
						.getBean(clusterMsg.getActionBean());
				handler.doService(clusterMsg);
			} catch (Exception ex) {
				log.error("【业务建模】集群处理失败", ex);
				return;
			}
			if (log.isDebugEnabled()) {
				log.debug("【业务建模】集群处理完成");
			}
		}
	}

}
