package com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 获取集群的信息
 * </p>
 */
public interface ClusterProvider {

	// 分发器的状态key
	String PROCESS_DISPATCHER = "lbpmQueueDispatcher";
	// 负载均衡控制器的状态key
	String PROCESS_BALANCER = "lbpmQueueBalancer";

	// 在非集群环境中，分发器的标识符
	String NO_CLUSTER_WORKER = "_noCluster";

	/**
	 * 当前是否是集群环境
	 * 
	 * @return
	 */
	boolean isCluster();

	/**
	 * 获取服务器id
	 * 
	 * @return 如果是集群环境，返回集群ID，否则返回非集群环境下的标识
	 */
	String getServerId();

	/**
	 * 从状态中加载集群信息
	 * 
	 * @return
	 */
	Map<String, List<String>> loadDispatcherServerMap() throws Exception;
}
