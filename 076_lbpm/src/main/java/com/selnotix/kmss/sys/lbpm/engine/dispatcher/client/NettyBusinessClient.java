/*
 * Assigns process queues to worker servers and notifies the chosen worker over Netty. Each worker
 * list becomes a consistent-hash ring of fdLoadId values plus a table mapping fdLoadId to address.
 * getDistributeId picks a worker from the ring by root process id, and notifyWorker looks up that
 * worker's address and sends it a one-way message. start() must run before any notification can be
 * sent.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.client;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServerService;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.DistributeIdNotEmptyException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.NoAvailableWorkerException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyClientConfig;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyRemotingClient;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.RemotingClient;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;
import com.selnotix.kmss.sys.attachment.util.ConsistentHash;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class NettyBusinessClient implements BusinessClient {

	private static final Log logger = LogFactory.getLog(NettyBusinessClient.class);
	
	/**
	 * Timeout in milliseconds for every one-way notification.
	 */
	private static final long LockTimeoutMillis = 3000;
	
	private final NettyClientConfig config = new NettyClientConfig();
	
	private RemotingClient client;
	
	/**
	 * Maps fdLoadId to address; each update adds or overwrites entries, and none are removed here.
	 */
	private final ConcurrentHashMap<String, String> workerTables = new ConcurrentHashMap<String, String>();
	
	/**
	 * Replaced as a whole on each non-empty update, so readers see either the old ring or the new
	 * one; it stays null until the first non-empty list.
	 */
	private final AtomicReference<ConsistentHash<String>> selector = new AtomicReference<ConsistentHash<String>>();
	
	public NettyBusinessClient(WorkerServerService workerService){
		updateWorkerList(workerService.findDispatchWorkers());
	}
	
	public void updateWorkerList(List<? extends WorkerServer> workers) {
		// A null or empty list leaves the previous ring in place.
		if (!CollectionUtils.isEmpty(workers)) {
			this.selector.set(new ConsistentHash<String>(initWorkerTables(workers)));
		}
	}

	private Collection<String> initWorkerTables(List<? extends WorkerServer> workers) {
		WorkerUtil.reorderWorkers(workers);
		Collection<String> nodes = new ArrayList<String>();
		for (WorkerServer worker : workers) {
			String currentWorkerId = worker.getFdLoadId();
			workerTables.put(currentWorkerId, WorkerUtil.getIPAddress(worker));
			nodes.add(currentWorkerId);
		}
		return nodes;
	}
	
	public void start() {
		this.client = new NettyRemotingClient(config);
		client.start();
	}
	
	@Override
	public String getDistributeId(LbpmQueue queue) throws NoAvailableWorkerException,DistributeIdNotEmptyException {
		ConsistentHash<String> selectorToUse = selector.get();
		if(selectorToUse == null){
			throw new NoAvailableWorkerException("Cannot calculate the work load base on consistent hash");
		}
		// Keyed by root process id, so all queues of one root process go to the same worker while
		// the ring is unchanged.
		String workerId = selectorToUse.get(queue.getFdRootProcessId());
		if(StringUtil.isNull(workerId)){
			throw new DistributeIdNotEmptyException(queue.getFdProcessId(),queue.getFdId());
		}
		return workerId;
	}

	@Override
	public void notifyWorker(LbpmQueue queue) {
		String workerId = queue.getFdDistributeId();
		// Queues without a distribute id are skipped without logging.
		if(StringUtil.isNull(workerId)){
			return;
		}
		String workerAddress = workerTables.get(workerId);
		if(StringUtil.isNull(workerAddress)){
			logger.error(new StringBuilder()
					.append("分发流程事件 [流程ID:").append(queue.getFdProcessId())
					.append("，分发标识：").append(workerId).append("] 时获取不到分配的服务器地址，忽略通知工作服务器操作")
					.toString());
			return;
		}
		// 12: process change notification
		Message message = Message.createRequestMessage(12);
		try{
			// Any failure is only logged, including a call made before start() while client is
			// still null.
			this.client.sendMessageOnOneway(workerAddress, message, LockTimeoutMillis);
		}catch(Exception ex){
			logger.error(new StringBuilder()
					.append("分发流程事件 [流程ID:").append(queue.getFdProcessId())
					.append("，分发服务器：").append(workerAddress).append("] 时出错").toString(),ex);
		}
	}
	
	public RemotingClient getMessageClient(){
		return client;
	}
	public void shutdown() {
		if (client != null) {
			client.shutdown();
		}
	}
	public StringBuffer dump(){
		
		StringBuffer sb = new StringBuffer();
		sb.append("【客户端】\n");
		sb.append("负载的工作服务器列表：\n");
		Set<String> workIds = new HashSet<String>();
		ConsistentHash<String> selectorIds = this.selector.get();
		if(selectorIds != null){
			// The ring is sampled with 18 random IDs, so only workers hit by those samples are
			// listed; the full table follows.
			for(int i=0;i<18;i++){
				workIds.add(selectorIds.get(IDGenerator.generateID()));
			}
		}
		for(String workId : workIds){
			sb.append(workId).append("\n");
		}
		
		sb.append("工作服务器列表：\n");
		for (Map.Entry<String,String> workerServer : workerTables.entrySet()) {
			sb.append(workerServer.getKey()).append("|").append(workerServer.getValue()).append("\n");
		}
		
		return sb;
	}
}
