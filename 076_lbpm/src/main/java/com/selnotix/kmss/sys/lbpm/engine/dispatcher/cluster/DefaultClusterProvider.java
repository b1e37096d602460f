/*
 * Answers cluster questions from the cluster settings: whether clustering is on, which ID this
 * node works under, and the map from dispatcher keys to server IDs. Outside a cluster the ID
 * depends on whether this node is the live server with dispatcher type 2, and the map is built
 * locally instead of being loaded.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster;

import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.cluster.model.SysClusterServer;
import com.selnotix.kmss.sys.cluster.service.ISysClusterDispatcherService;
import com.selnotix.kmss.sys.cluster.util.SysClusterConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultClusterProvider implements ClusterProvider {

	private ISysClusterDispatcherService dispatcherService;

	private static final String ANONYMOUS = "anonymous";

	@Override
	public boolean isCluster() {
		return SysClusterConstants.CLUSTER_ENABLED;
	}

	@Override
	public String getServerId() {
		SysClusterServer curServer = getCurrentServer();
		if (isCluster()) {
			return curServer.getFdKey();
		}
		// 如果是非集群环境，分发服务器的ID是：_noCluster
		if (curServer.equals(findDispatcherOnNoCluster())) {
			return ClusterProvider.NO_CLUSTER_WORKER;
		}
		return ANONYMOUS;
	}
	
	private SysClusterServer getCurrentServer(){
		SysClusterParameter clusterParam = SysClusterParameter.getInstance();
		return clusterParam.getLocalServer();
	}

	/**
	 * 在存活的服务器中获取非集群环境下的分发器
	 * 
	 * @return
	 */
	private SysClusterServer findDispatcherOnNoCluster() {
		SysClusterParameter clusterParam = SysClusterParameter.getInstance();
		List<SysClusterServer> aliveServers = clusterParam.getAllServers();
		for (SysClusterServer server : aliveServers) {
			if (server.getFdDispatcherType().intValue() == 2) {
				// 说明使用的是非集群环境下的分发控制器
				return server;
			}
		}
		return null;
	}

	@Override
	public Map<String, List<String>> loadDispatcherServerMap() throws Exception {
		// The local map has only the PROCESS_DISPATCHER key, holding [_noCluster], so no balancer
		// entry exists outside a cluster.
		if (!isCluster()) {
			Map<String, List<String>> result = new HashMap<String, List<String>>();
			List<String> single = new ArrayList<String>();
			single.add(ClusterProvider.NO_CLUSTER_WORKER);
			result.put(ClusterProvider.PROCESS_DISPATCHER, single);
			return result;
		}
		return dispatcherService.loadDispatcherServerMap();
	}

	public void setDispatcherService(
			ISysClusterDispatcherService dispatcherService) {
		this.dispatcherService = dispatcherService;
	}
}
