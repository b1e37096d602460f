/*
 * Runs the worker-side Netty server and drives pending flow tasks through FlowDriver, either when
 * a notify request arrives or on a fixed schedule; a shared lock keeps these runs from
 * overlapping. It is also the FlowWorker the driver reads from: its load id, a consistent-hash
 * selector over active worker load ids, and the ids of workers considered down. The selector and
 * missing ids start from one loader snapshot in the constructor and are replaced on
 * updateWorkerList. resetTransferInfo clears the missing ids.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.server;

import static com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil.REQUEST_HEART_BEAT;
import static com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil.REQUEST_NOTIFY_WORKER;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DefaultDistributeLoader;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.FlowDriver;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.model.LbpmWorkerServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyRemotingServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.NettyServerConfig;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.RemotingServer;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty.RequestProcessor;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;
import com.selnotix.kmss.sys.attachment.util.ConsistentHash;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.util.WorkerUtil;
import com.selnotix.kmss.util.IDGenerator;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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

/**
 * 监听Worker端口，定时扫描待处理流程任务
 */
public class NettyWorkerServer implements FlowWorker {
	private static final Log logger = LogFactory.getLog(NettyWorkerServer.class);
	// 监听端口
	private final NettyServerConfig config = new NettyServerConfig();
	/**
	 * Created in start, so it is null before then, which shutdown guards against.
	 */
	private RemotingServer workerServer;
	// 流程调度器
	private final FlowDriver flowDriver;
	private final Lock lockDriveFlow = new ReentrantLock(); // 通知模式(待处理任务触发)和监听模式(定时任务触发)共用
	// 分发器id
	private final String distributeId;
	// 宕机的工作服务器列表
	private final AtomicReference<List<String>> missingWorkerIds = new AtomicReference<List<String>>();
	// 针对本worker对应的选择器
	private final AtomicReference<ConsistentHash<String>> selector = new AtomicReference<ConsistentHash<String>>();
	// 监听线程
	private final ScheduledExecutorService scheduledExecutorService = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable run) {
					return new Thread(run, "NettyWorkerScheduledThread");
				}
			});

	public NettyWorkerServer(FlowDriver flowDriver, WorkerServer worker, DefaultDistributeLoader loader) {
		this.flowDriver = flowDriver;
		// The listen port is taken from the worker only when it is positive; otherwise the
		// config's default port stays.
		distributeId = initWorkerLoad(worker);
		initMissingInfo(loader);
	}

	/**
	 * 初始化Worker的负载信息
	 */
	private String initWorkerLoad(WorkerServer worker) {
		int port = worker.getFdPort();
		if (port > 0) {
			config.setListenPort(port);
		}
		return worker.getFdLoadId();
	}

	/**
	 * 初始化Worker宕机情况
	 */
	private void initMissingInfo(DefaultDistributeLoader loader) {
		List<LbpmWorkerServer> workers = loader.getAllWorker();
		// Missing ids and the selector are both built from the same single worker snapshot, so
		// they agree with each other.
		missingWorkerIds.set(loader.reverseMissingLoadsOnSwitchMode(workers));
		selector.set(new ConsistentHash<String>(loader.getCurrentWorkerLoads(workers)));
	}

	public void start() throws Exception {
		workerServer = new NettyRemotingServer(config);
		workerServer.start();
		workerServer.registerProcessor(REQUEST_HEART_BEAT, new DefaultRequestProcessor());
		workerServer.registerProcessor(REQUEST_NOTIFY_WORKER, new RequestProcessor() {
			@Override
			public Message processRequest(ChannelHandlerContext ctx, Message request) {
				doProcessWithLock();
				return null;
			}
		});
		// First scheduled run after 3 seconds, then every 600 seconds. Exceptions are caught and
		// logged because an uncaught one would suppress all later runs of a scheduleAtFixedRate
		// task.
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				try {
					doProcessWithLock();
				} catch (Exception ex) {
					logger.error("ScheduledTask doProcess exception", ex);
				}
			}
		}, 3000, 600 * 1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * 使用锁避免通知触发和定时任务触发同时执行，已在执行时直接跳过
	 */
	private void doProcessWithLock() {
		// tryLock does not wait: if a notify and a scheduled run overlap, the second returns at
		// once and does no processing.
		if (lockDriveFlow.tryLock()) {
			long startTime = System.currentTimeMillis();
			try {
				flowDriver.doProcess(this);
			} catch (Exception ex) {
				logger.error("doProcess exception", ex);
			} finally {
				// Released in finally so a failing doProcess cannot leave the lock held and block
				// every later run.
				lockDriveFlow.unlock();
			}
			// Logged after release, only for runs that got the lock, including failed ones.
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("执行本次流程任务消耗时间：").append(System.currentTimeMillis() - startTime)
						.append("ms").toString());
			}
		}
	}

	public void shutdown() {
		// Stops future scheduled runs without interrupting one already in progress.
		scheduledExecutorService.shutdown();
		if (workerServer != null) {
			workerServer.shutdown();
		}
	}

	/**
	 * The selector is replaced only when the update has at least one load id, so an empty list
	 * keeps the previous ring; missing ids are updated either way.
	 */
	public void updateWorkerList(List<WorkerServer> newestWorkers,
			List<WorkerServer> missingWorkers) {
		Collection<String> workerToUses = getWorkerLoadIds(newestWorkers);
		if (!CollectionUtils.isEmpty(workerToUses)) {
			selector.set(new ConsistentHash<String>(workerToUses));
		}
		updateMissingIds(missingWorkers, workerToUses);
	}

	/**
	 * 排序后根据LoadId排列计算
	 *
	 */
	private Collection<String> getWorkerLoadIds(List<WorkerServer> workers) {
		// Sorts the caller's list in place, so the ring is built in load-id order whatever order
		// the message fields came in.
		WorkerUtil.reorderWorkers(workers);
		return WorkerUtil.getWorkerLoads(workers);
	}

	/**
	 * 服务器列表更新时，将恢复的Worker移出、新宕机的Worker加入missingWorkerIds
	 */
	private void updateMissingIds(List<WorkerServer> missingWorkers,
			Collection<String> newestWorkerLoadIds) {
		// Edits a copy and then publishes it with set, so a list already returned by getMissingIds
		// never changes. Example: old [A,B], active [B,C] and newly missing [D] give [A,D].
		List<String> missingIds = missingWorkerIds.get();
		if (!CollectionUtils.isEmpty(missingIds)) {
			missingIds = new ArrayList<String>(missingIds);
			if (!CollectionUtils.isEmpty(newestWorkerLoadIds)) {
				missingIds.removeAll(newestWorkerLoadIds);
			}
			List<String> loadIds = WorkerUtil.getWorkerLoads(missingWorkers);
			for (String loadId : loadIds) {
				if (!missingIds.contains(loadId)) {
					missingIds.add(loadId);
				}
			}
		} else {
			// With no prior list, the new missing ids are taken as given, without removing active
			// ids or duplicates.
			missingIds = WorkerUtil.getWorkerLoads(missingWorkers);
		}
		missingWorkerIds.set(missingIds);
	}

	@Override
	public String getDistributeId() {
		return distributeId;
	}

	@Override
	public List<String> getMissingIds() {
		// Null before any missing list is set or after resetTransferInfo; callers get an empty
		// list instead.
		List<String> workerIds = missingWorkerIds.get();
		if (workerIds == null) {
			return Collections.emptyList();
		}
		return workerIds;
	}

	@Override
	public ConsistentHash<String> getSelector() {
		return selector.get();
	}

	@Override
	public void resetTransferInfo() {
		// Sets null, not an empty list; getMissingIds turns null into an empty list.
		missingWorkerIds.set(null);
	}

	public StringBuffer dump() {
		StringBuffer sb = new StringBuffer();
		sb.append("【工作服务器】\n");
		sb.append(new StringBuilder("工作服务器分发标识：").append(getDistributeId()).toString())
				.append("\n");
		sb.append("负载的工作服务器列表：\n");
		Set<String> workIds = new HashSet<String>();
		// Samples the selector with 18 random ids and keeps the distinct results, so the printed
		// list shows only the workers that sample hit.
		for (int i = 0; i < 18; i++) {
			workIds.add(getSelector().get(IDGenerator.generateID()));
		}
		for (String workId : workIds) {
			sb.append(workId).append("\n");
		}
		sb.append("宕机的工作服务器列表：\n");
		for (String missingId : getMissingIds()) {
			sb.append(missingId).append("\n");
		}
		return sb;
	}
}
