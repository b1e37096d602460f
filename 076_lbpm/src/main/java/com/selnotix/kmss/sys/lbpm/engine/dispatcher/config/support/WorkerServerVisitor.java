/*
 * Stores and looks up worker server records through AccessManager named queries, with
 * ClusterProvider choosing between cluster and non-cluster lookups. Every read goes through
 * findWorkerServerList, which turns an empty result into null and wraps a query exception in
 * QueryFailureException after logging it. Single-record lookups take the first row. When nothing
 * matches, findDispatchWorkers returns an empty list and the other finders return null.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.support;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.cluster.ClusterProvider;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServerService;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.model.LbpmWorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.QueryFailureException;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class WorkerServerVisitor implements WorkerServerService {

	private static final Log logger = LogFactory
			.getLog(WorkerServerVisitor.class);

	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	private ClusterProvider clusterProvider;

	public void setClusterProvider(ClusterProvider clusterProvider) {
		this.clusterProvider = clusterProvider;
	}

	@Override
	public void add(LbpmWorkerServer worker) {
		accessManager.save(worker);
	}

	@Override
	public void update(LbpmWorkerServer worker) {
		accessManager.update(worker);
	}

	@Override
	public void delete(LbpmWorkerServer worker) {
		accessManager.delete(worker);
	}

	/**
	 * Deletes one record per call in iteration order; a null collection throws
	 * NullPointerException at the loop.
	 */
	@Override
	public void delete(Collection<LbpmWorkerServer> workers) {
		for (LbpmWorkerServer worker : workers) {
			accessManager.delete(worker);
		}
	}

	@Override
	public List<LbpmWorkerServer> findDispatchWorkers()
			throws QueryFailureException {
		String error = "查找工作服务器时出错";
		// Starting from an empty list keeps the result non-null: if nothing matches, the caller
		// gets an empty list.
		List<LbpmWorkerServer> dispatchWorkers = new ArrayList<LbpmWorkerServer>();
		// In a cluster, all workers under the PROCESS_DISPATCHER key are returned. Outside one, at
		// most one worker is returned: the first row under the _noCluster server ID.
		if (clusterProvider.isCluster()) {
			List<LbpmWorkerServer> workers = findServerListByDispatcher(
					ClusterProvider.PROCESS_DISPATCHER, TYPE_WORKER,
					error);
			if (workers != null) {
				dispatchWorkers.addAll(workers);
			}
		} else {
			// 非集群环境： 查找非集群标识下的工作服务器
			LbpmWorkerServer worker = findServer(
					ClusterProvider.NO_CLUSTER_WORKER, TYPE_WORKER,
					error);
			if (worker != null) {
				dispatchWorkers.add(worker);
			}
		}
		return dispatchWorkers;
	}

	/**
	 * 查找所有的工作服务器，查不到时返回null
	 * 
	 * @return
	 * @throws QueryFailureException
	 */
	@Override
	public List<LbpmWorkerServer> findAllWorkerServer()
			throws QueryFailureException {
		return findAllServer(TYPE_WORKER, "查找所有工作服务器时出错");
	}

	private List<LbpmWorkerServer> findAllServer(String type, String error)
			throws QueryFailureException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		return findWorkerServerList("LbpmWorkerServer.findByType", param,
				error);
	}

	@Override
	public LbpmWorkerServer findBalanceServer() throws QueryFailureException {
		// Outside a cluster no query runs and null is returned.
		if (clusterProvider.isCluster()) {
			return findServerByDispatcher(
					ClusterProvider.PROCESS_BALANCER, TYPE_BALANCER,
					"查找均衡服务器时出错");
		}
		return null;
	}

	private List<LbpmWorkerServer> findServerListByDispatcher(
			String dispatcherId, String type, String error)
			throws QueryFailureException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("dispatcherKey", dispatcherId);
		param.put("type", type);
		return findWorkerServerList("LbpmWorkerServer.findByDispatcherId",
				param, error);
	}

	private LbpmWorkerServer findServerByDispatcher(String dispatcherId,
			String type, String error) throws QueryFailureException {
		List<LbpmWorkerServer> servers = findServerListByDispatcher(
				dispatcherId, type, error);
		// get(0) cannot fail here because a non-null list from findWorkerServerList is never
		// empty; which row comes first is left to the query.
		return servers == null ? null : servers.get(0);
	}

	@Override
	public List<LbpmWorkerServer> findAllLoaderServer()
			throws QueryFailureException {
		return findAllServer(TYPE_LOADER, "查找所有加载服务器时出错");
	}

	@Override
	public LbpmWorkerServer findLoaderServer() throws QueryFailureException {
		return findServerOnCurrent(TYPE_LOADER, "查找当前服务器的加载服务器时出错");
	}

	/**
	 * 获取当前服务器ID上的指定类型的第一个服务器，查不到时返回null
	 * 
	 * @param type
	 * @return
	 * @throws QueryFailureException
	 */
	private LbpmWorkerServer findServerOnCurrent(String type, String error)
			throws QueryFailureException {
		// The server ID comes from ClusterProvider. With DefaultClusterProvider outside a cluster,
		// it is _noCluster on the dispatcher node and anonymous on other nodes.
		return findServer(clusterProvider.getServerId(), type, error);
	}

	private LbpmWorkerServer findServer(String serverId, String type,
			String error) throws QueryFailureException {
		Map<String, String> param = new HashMap<String, String>();
		param.put("serverId", serverId);
		param.put("type", type);
		return findWorkerServer("LbpmWorkerServer.findByServerIdAndType",
				param, error);
	}

	@Override
	public LbpmWorkerServer findLoaderServer(String type)
			throws QueryFailureException {
		// A null type fails fast with IllegalArgumentException from Spring's Assert before any
		// query runs.
		Assert.notNull(type);
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", type);
		// The query receives both the given type and the loader type; for type worker the logged
		// error reads 根据指定服务器类型[worker]，查找加载服务器时出错.
		param.put("otherType", TYPE_LOADER);
		StringBuilder error = new StringBuilder("根据指定服务器类型[");
		error.append(type).append("]，查找加载服务器时出错");
		return findWorkerServer("LbpmWorkerServer.findOtherTypeByType",
				param, error.toString());
	}

	/**
	 * 查询不到时返回null，查询出错时抛出QueryFailureException
	 * 
	 * @param queryName
	 * @param paramMap
	 * @param error
	 * @return
	 * @throws QueryFailureException
	 */
	private List<LbpmWorkerServer> findWorkerServerList(String queryName,
			Map<String, String> paramMap, String error)
			throws QueryFailureException {
		try {
			List<LbpmWorkerServer> workers = accessManager.find(queryName,
					paramMap);
			// Empty and null results both become null, so callers test for null rather than
			// emptiness.
			return CollectionUtils.isEmpty(workers) ? null : workers;
		} catch (Exception exp) {
			// The context text goes only to the log; the thrown QueryFailureException carries just
			// the cause.
			String msg = error + " ---> ";
			logger.error(msg, exp);
			throw new QueryFailureException(exp);
		}
	}

	private LbpmWorkerServer findWorkerServer(String queryName,
			Map<String, String> paramMap, String error)
			throws QueryFailureException {
		List<LbpmWorkerServer> workers = findWorkerServerList(queryName,
				paramMap, error);
		return workers == null ? null : workers.get(0);
	}

}
