/*
 * Runs at system initialization. In a cluster it reassigns worker server rows stored under the
 * non-cluster marker to this node's server ID through a named update, and it reports the outcome
 * as KmssMessages rather than throwing.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster;

import com.selnotix.kmss.common.service.IKmssSystemInitBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 初始化时把非集群环境下记录的工作服务器ID更新为当前服务器ID
 */
public class ClusterSwitchService implements IKmssSystemInitBean {

	private static final Log logger = LogFactory
			.getLog(ClusterSwitchService.class);

	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	private ClusterProvider clusterProvider;

	public void setClusterProvider(ClusterProvider clusterProvider) {
		this.clusterProvider = clusterProvider;
	}

	@Override
	public KmssMessages initializeData() {
		KmssMessages messages = new KmssMessages();
		try {
			Map<String, String> param = new HashMap<String, String>();
			// In a cluster, every row recorded under the non-cluster marker is reassigned to the ID
			// the provider reports for this node. Outside one, the rows stay with the marker.
			param.put("newId", clusterProvider.getServerId());
			param.put("oldId", ClusterProvider.NO_CLUSTER_WORKER);
			if (clusterProvider.isCluster()) {
				accessManager.execute("LbpmWorkerServer.updateServerIds", param);
			}
			// The success message is added in both branches, including the non-cluster case where
			// nothing was updated.
			messages.addMsg(new KmssMessage(
					"sys-lbpm-engine-dispatcher:lbpm.dispatcher.init.success"));
		} catch (Exception exp) {
			// Errors are caught, not rethrown: the exception text goes into the failure message
			// and the messages are still returned.
			logger.error(exp);
			messages.addError(new KmssMessage(
					"sys-lbpm-engine-dispatcher:lbpm.dispatcher.init.failure",exp.toString()), exp);
		}
		return messages;
	}

	@Override
	public String initName() {
		return ResourceUtil.getString("lbpm.dispatcher.init.name",
				"sys-lbpm-engine-dispatcher");
	}
}
