/*
 * Sends a KmsLogHbmUpdateMessage to the other cluster nodes through MessageCenter, then asks the
 * log application service to rebuild its Hibernate session for the given year-month on this node.
 * The log service is fetched lazily from the Spring context under the bean name kmsLogAppService
 * and kept in the field.
 */
package com.selnotix.kmss.kms.log.part.message;

import com.selnotix.kmss.framework.spring.event.IEventMulticaster;
import com.selnotix.kmss.framework.spring.event.IEventMulticasterAware;
import com.selnotix.kmss.kms.log.service.IKmsLogAppService;
import com.selnotix.kmss.sys.cluster.interfaces.MessageCenter;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * 集群通知hibernate
 *
 */
public class KmsLogHbmMessagePublisherService
		implements IKmsLogHbmMessagePublisher, IEventMulticasterAware {

	private IKmsLogAppService kmsLogAppService;

	public IKmsLogAppService getLogService() {
		if (kmsLogAppService == null) {
			kmsLogAppService = (IKmsLogAppService) SpringBeanUtil
					.getBean("kmsLogAppService");
		}
		return kmsLogAppService;
	}

	@Override
	public void publishMessage(String yearMonth) throws Exception {
		// Broadcast runs first, so other nodes are already notified even if the local rebuild then
		// throws.
		MessageCenter.getInstance().sendToOther(new KmsLogHbmUpdateMessage());
		getLogService().updateReBuildHbmSession(yearMonth);
	}

	private IEventMulticaster multicaster;

	@Override
	public void setEventMulticaster(IEventMulticaster multicaster) {
		this.multicaster = multicaster;
	}
}
