/*
 * Keeps the load balancer's view of which worker servers are reachable and pushes that view to the
 * loader servers. The constructor loads the dispatch workers, and start() opens a Netty client and
 * schedules the heartbeat rounds. Each round runs under lockHeartbeat: it pings every worker and
 * uses ReconnectHolder counters to drop a worker after repeated failures. Dropped and orphaned
 * workers go to the missing list, and when the reachable set changed (or on the first round), the
 * newest and missing lists are sent to every loader. workerList, missingWorkerList and
 * reconnectHolders are the shared state, and dump() reads them under the same lock.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.client;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DefaultDistributeLoader;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServerService;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.model.LbpmWorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.support.WorkerServerWraper;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.BrokerException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingSendRequestException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyClientConfig;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyRemotingClient;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.RemotingClient;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.CollectionUtils;

public class NettyBalancerClient {

	private static final Log logger = LogFactory.getLog(NettyBalancerClient.class);

	private final WorkerServerService workerService;

	private final BalancerEventListener listener;

	private RemotingClient workerClient;

	private final Lock lockHeartbeat = new ReentrantLock();

	/**
	 * Failure count at which ReconnectHolder.isUpperLimit() starts returning true; with 5 a worker
	 * is dropped on its fifth counted failure since its last successful heartbeat.
	 */
	private final int maxConTries = 5;

	/**
	 * Changed only by the heartbeat task under lockHeartbeat; dump() reads it under the same lock.
	 */
	private Collection<ReconnectHolder> reconnectHolders = new ArrayList<ReconnectHolder>();

	/**
	 * Reachable workers from the last round that changed the set; it is swapped as a whole, and
	 * getWorkerList() hands out copies.
	 */
	private final AtomicReference<List<LbpmWorkerServer>> workerList = new AtomicReference<List<LbpmWorkerServer>>();
	
	// 失联的服务器列表
	private final AtomicReference<List<LbpmWorkerServer>> missingWorkerList = new AtomicReference<List<LbpmWorkerServer>>();

	private final DefaultDistributeLoader dLoader;

	/**
	 * True until haveInitialized() first runs, which makes the first heartbeat round publish the
	 * list even when nothing changed.
	 */
	private boolean initializing = true;

	/**
	 * A single scheduler thread runs every heartbeat round, so rounds do not overlap one another;
	 * the lock only contends with dump().
	 */
	private final ScheduledExecutorService scheduledExecutorService = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable run) {
					return new Thread(run, "NettyBalancerScheduledThread");
				}
			});

	public NettyBalancerClient(WorkerServerService workerService, BalancerEventListener listener,
			DefaultDistributeLoader loader) throws InterruptedException {
		this.workerService = workerService;
		this.listener = listener;
		this.dLoader = loader;
		// findWorkers never returns null, so workerList starts non-null.
		workerList.set(new ArrayList<LbpmWorkerServer>(findWorkers()));
		// Runs after findWorkers(), so the missing list starts empty even if orphan workers were
		// recorded during that call.
		missingWorkerList.set(new ArrayList<LbpmWorkerServer>());
	}

	public void start() throws InterruptedException {
		// The same config supplies the heartbeat period used below; the first round runs 1000 ms
		// after start().
		NettyClientConfig clientConfig = new NettyClientConfig();
		workerClient = new NettyRemotingClient(clientConfig);
		workerClient.start();

		// 定时向工作服务器发送心跳
		this.scheduledExecutorService.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				// Catching here keeps the schedule alive, because ScheduledExecutorService does
				// not run a periodic task again after it throws.
				try {
					sendHeartbeatToAllWorkerWithLock();
				} catch (Exception ex) {
					logger.error("ScheduledTask sendHeartbeatToAllWorker exception", ex);
				}
			}
		}, 1000, clientConfig.getHeartbeatInterval(), TimeUnit.MILLISECONDS);
	}

	public List<WorkerServer> getWorkerList() {
		return new ArrayList<WorkerServer>(workerList.get());
	}

	public void shutdown() {
		// Stops future rounds; a round already running is not interrupted.
		this.scheduledExecutorService.shutdown();
		if (workerClient != null) {
			workerClient.shutdown();
		}
	}

	private void sendHeartbeatToAllWorkerWithLock() {
		// tryLock rather than lock: if dump() holds the lock, this round is skipped with a warning
		// instead of waiting.
		if (this.lockHeartbeat.tryLock()) {
			try {
				sendHeartbeatToAllWorker();
			} catch (Exception ex) {
				logger.error("sendHeartbeatToAllWorker exception", ex);
			} finally {
				this.lockHeartbeat.unlock();
			}
		} else {
			logger.warn("lock heartBeat, but failed.");
		}
	}

	@SuppressWarnings("null")
	private void sendHeartbeatToAllWorker() throws InterruptedException {
		// 失联的工作服务器已没有队列数据时将其删除
		deleteMissingWorkersIfPossible();
		
		// Fresh lookup each round; findWorkers also moves orphan workers into the missing list.
		List<LbpmWorkerServer> workers = findWorkers();

		List<LbpmWorkerServer> newestWorkers = new ArrayList<LbpmWorkerServer>();
		List<LbpmWorkerServer> deleteWorkers = new ArrayList<LbpmWorkerServer>();
		for (LbpmWorkerServer worker : workers) {
			String workerAddr = WorkerUtil.getIPAddress(worker);
			try {
				// Synchronous ping with a 3000 ms timeout.
				this.sendHearbeat(workerAddr, 3000);
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder().append("send heart beat to worker server[")
							.append(workerAddr).append("] success").toString());
				}
				// removeHolder returns the same worker after dropping its ReconnectHolder, so a
				// later failure starts counting from zero.
				newestWorkers.add(removeHolder(worker));
			} catch (RemotingSendRequestException ex) {
				// heart beat msg fail to be sent ,don't care ,then send
				// worker to loader.
				newestWorkers.add(worker);
			} catch (Exception ex) {
				// heartbeat failed up to the retry limit, maybe the worker
				// server has been down
				if (this.getAndCreateHolder(worker).isUpperLimit()) {
					// Example: failures 1 to 4 keep the worker listed, failure 5 drops it here so
					// it is added to the missing list below.
					deleteWorkers.add(worker);
				} else {
					newestWorkers.add(worker);
				}
				String info = new StringBuilder().append("send heart beat to worker server[")
						.append(workerAddr).append("] exception").toString();
				if (logger.isDebugEnabled()) {
					logger.error(info, ex);
				} else {
					logger.warn(info);
				}
			}
		}
		// With no reachable worker the listener is told and the round ends before workerList, the
		// missing list or the loaders are touched.
		if (newestWorkers.isEmpty()) {
			if (this.listener != null) {
				this.listener.onAllworkerDown();
			}
			logger.warn("all worker server downtime!");
			return;
		}
		// haveInitialized() is evaluated first each round, so the first round always publishes;
		// later rounds publish only when isChange() sees a difference.
		if (this.haveInitialized() && !isChange(newestWorkers)) {
			return;
		}
		
		// Dropped workers join the missing list before the message is built, so loaders receive
		// them as missing_worker_ entries.
		this.updateMissingWorkers(deleteWorkers);
		
		this.workerList.getAndSet(newestWorkers);
		// Loader servers are looked up each round; with none, the new list is stored but not sent.
		List<LbpmWorkerServer> loaderList = workerService.findAllLoaderServer();
		if(CollectionUtils.isEmpty(loaderList)){
			return ;
		}
		// One message is built and reused for every loader.
		Message request = this.getWorkerList(newestWorkers, missingWorkerList.get());
		for (LbpmWorkerServer loader : loaderList) {
			String workerAddr = WorkerUtil.getIPAddress(loader);
			try {
				// One-way send with a 3000 ms timeout; a failure for one loader is logged only at
				// debug level and the remaining loaders are still tried.
				this.workerClient.sendMessageOnOneway(workerAddr, request, 3000);
			} catch (Exception ex) {
				if (logger.isDebugEnabled()) {
					logger.error(new StringBuilder()
							.append("send the newest worker list to the loader[").append(workerAddr)
							.append("] exception").toString(),ex);
				}
			}
		}
	}

	/**
	 * Sends request code 13 and waits for the reply: code 0 is success, and any other code becomes
	 * a BrokerException carrying the code and remark, which the caller counts as a failed
	 * heartbeat.
	 */
	private void sendHearbeat(String address, long timeoutMillis) throws RemotingException, BrokerException,
			InterruptedException {
		// 13: heartbeat request
		Message request = Message.createRequestMessage(13);
		Message response = this.workerClient.sendMessageOnSync(address, request, timeoutMillis);
		// The assert is checked only with -ea; otherwise a null response fails at getCode() with a
		// NullPointerException, which the caller also counts as a failure.
		assert response != null;
		switch (response.getCode()) {
		case 0:
			break;
		default:
			throw new BrokerException(response.getCode(), response.getRemark());
		}
	}

	/**
	 * Returns false exactly once, on the first call, and clears initializing; every later call
	 * returns true.
	 */
	private boolean haveInitialized() {
		if (this.initializing) {
			this.initializing = false;
			boolean incompituteCreaturesFilled = false;
			if (!incompituteCreaturesFilled) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Compares by size, then by fdLoadId membership, ignoring order: [A,B] against [B,A] is no
	 * change, but [A,B] against [A,C] is.
	 */
	private boolean isChange(List<LbpmWorkerServer> newestWorkers) {
		List<LbpmWorkerServer> workers = this.workerList.get();
		if (workers.size() != newestWorkers.size()) {
			return true;
		}
		for (LbpmWorkerServer newWorker : newestWorkers) {
			if (!this.findSameLoad(newWorker, workers)) {
				return true;
			}
		}
		return false;
	}

	private boolean findSameLoad(LbpmWorkerServer compare, List<LbpmWorkerServer> workers) {
		for (LbpmWorkerServer worker : workers) {
			if (compare.getFdLoadId().equals(worker.getFdLoadId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Deletes the whole missing list from the service only when none of those workers has queue
	 * data left. The in-memory list is then cleared.
	 */
	private void deleteMissingWorkersIfPossible(){
		List<LbpmWorkerServer> missingList = missingWorkerList.get();
		if(!CollectionUtils.isEmpty(missingList)){
			if(!dLoader.haveQueueData(missingList)){
				workerService.delete(missingList);
				missingWorkerList.set(new ArrayList<LbpmWorkerServer>());
			}
		}
	}

	/**
	 * Builds message code 11 with the newest workers under newest_worker_0, newest_worker_1, ...
	 * and the missing ones under missing_worker_0, ..., each value encoded by WorkerServerWraper.
	 */
	private Message getWorkerList(List<LbpmWorkerServer> newestList, List<LbpmWorkerServer> missingList) {
		// 11: worker list message
		Message request = Message.createRequestMessage(11);
		this.fillingMessage(request, newestList, "newest_worker_");
		this.fillingMessage(request, missingList, "missing_worker_");
		if (logger.isInfoEnabled()) {
			logger.info(new StringBuilder().append("send the newest workers: ").append(request.getExtFields()).toString());
		}
		return request;
	}

	private void fillingMessage(Message request, List<LbpmWorkerServer> workers, String keyPrefix) {
		// The index restarts for each call, so both prefixes count from 0.
		int index = 0;
		for (WorkerServer worker : workers) {
			request.getExtFields().put(new StringBuilder().append(keyPrefix).append(index++).toString(),
					WorkerServerWraper.encode(worker));
		}
	}

	/**
	 * A null result from the service is treated as no dispatch workers: orphan cleanup still runs
	 * against an empty list, marking every known worker as missing, and an empty list is returned.
	 */
	private List<LbpmWorkerServer> findWorkers() {
		List<LbpmWorkerServer> workers = workerService.findDispatchWorkers();
		this.cleanOrphanWorkers(workers != null ? workers : new ArrayList<LbpmWorkerServer>());
		if (workers != null) {
			WorkerUtil.reorderWorkers(workers);
		} else {
			workers = new ArrayList<LbpmWorkerServer>();
		}
		return workers;
	}

	/**
	 * Any worker the service knows that is absent, by fdId, from the dispatch list is added to the
	 * missing list; findWorkers ignores the returned list.
	 */
	private List<LbpmWorkerServer> cleanOrphanWorkers(List<LbpmWorkerServer> dispatchWorkers) {
		List<LbpmWorkerServer> deleteWorkers = new ArrayList<LbpmWorkerServer>();
		List<LbpmWorkerServer> allWorkers = workerService.findAllWorkerServer();
		if(!CollectionUtils.isEmpty(allWorkers)){
			for(LbpmWorkerServer worker: allWorkers){
				if(!findSameWorker(worker, dispatchWorkers)){
					deleteWorkers.add(worker);
				}
			}
		}
		if(!deleteWorkers.isEmpty()){
			this.updateMissingWorkers(deleteWorkers);
		}
		return deleteWorkers;
	}

	private boolean findSameWorker(LbpmWorkerServer compare, List<LbpmWorkerServer> workers){
		for (LbpmWorkerServer worker : workers) {
			if (findSameWorker(compare, worker)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean findSameWorker(LbpmWorkerServer compare, LbpmWorkerServer worker) {
		return compare.getFdId().equals(worker.getFdId());
	}
	
	/**
	 * Merges by fdId into the current list, mutating it in place; when the current list is null or
	 * empty, the given list object itself becomes the missing list.
	 */
	private void updateMissingWorkers(List<LbpmWorkerServer> missingList){
		List<LbpmWorkerServer> results = missingWorkerList.get();
		if(!CollectionUtils.isEmpty(results)){
			for(LbpmWorkerServer worker :missingList){
				if(!findSameWorker(worker, results)){
					results.add(worker);
				}
			}
		}else{
			results = missingList;
		}
		missingWorkerList.set(results);
	}
	
	/**
	 * Per-worker failure counter kept in reconnectHolders while that worker keeps failing
	 * heartbeats.
	 */
	private class ReconnectHolder {

		private final LbpmWorkerServer worker;

		private int connectTries = 0;

		public ReconnectHolder(LbpmWorkerServer worker) {
			this.worker = worker;
		}

		/**
		 * Counts one failure per call up to maxConTries: calls 1 to 4 return false, and call 5 and
		 * every later call return true without counting further.
		 */
		public boolean isUpperLimit() {
			if (this.connectTries < maxConTries) {
				this.connectTries++;
				if (this.connectTries != maxConTries) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Linear search by fdId; returns null when the worker has no counter yet.
	 */
	private ReconnectHolder findHolder(LbpmWorkerServer worker) {
		for (ReconnectHolder holder : reconnectHolders) {
			if (findSameWorker(holder.worker, worker)) {
				return holder;
			}
		}
		return null;
	}

	private ReconnectHolder getAndCreateHolder(LbpmWorkerServer worker) {
		ReconnectHolder holder = findHolder(worker);
		if (holder == null) {
			holder = new ReconnectHolder(worker);
			this.reconnectHolders.add(holder);
		}
		return holder;
	}

	private LbpmWorkerServer removeHolder(LbpmWorkerServer worker) {
		ReconnectHolder holder = findHolder(worker);
		if (holder != null) {
			this.reconnectHolders.remove(holder);
		}
		return worker;
	}

	public StringBuffer dump() {

		StringBuffer sb = new StringBuffer();
		// A blocking lock, so the report never sees a heartbeat round half done.
		this.lockHeartbeat.lock();
		try {
			sb.append("【均衡服务器】\n");
			sb.append("工作服务器列表：\n");
			for (WorkerServer workerServer : this.getWorkerList()) {
				sb.append(workerServer.getFdLoadId()).append("\n");
			}

			sb.append("宕机的工作服务器列表：\n");
			for (WorkerServer workerServer : this.missingWorkerList.get()) {
				sb.append(workerServer.getFdLoadId()).append("\n");
			}

			sb.append("重连的工作服务器列表：\n");
			for (ReconnectHolder reconnectHolder : this.reconnectHolders) {
				// Each line is fdId|connectTries.
				sb.append(reconnectHolder.worker.getFdId()).append("|").append(reconnectHolder.connectTries).append("\n");
			}
		} finally {
			this.lockHeartbeat.unlock();
		}

		return sb;
	}
}
