/*
 * Retries processes whose queue entries failed with deadlock-like errors, driven by the in-memory
 * per-process counts in the util class. Each call scans the count map, finds the first process
 * that still has an error-queue record, and either requeues it or drops its count at the retry
 * limit. Requeueing happens only on the server whose cluster key matches the record's distribute
 * id; it resets the process status, deletes the error record and adds a copied queue event.
 */
package com.selnotix.kmss.sys.lbpm.deadlock.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.cluster.model.SysClusterParameter;
import com.selnotix.kmss.sys.lbpm.deadlock.service.IProLbpmDeadlockService;
import com.selnotix.kmss.sys.lbpm.deadlock.util.ProLbpmDeadlockUtil;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.DistributeLoader;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmErrorQueue;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;

import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

/**
 * 重试模块核心处理类
 *
 */
public class ProLbpmDeadlockServiceImp extends BaseServiceImp implements IProLbpmDeadlockService {
	
	private static final Logger logger = LoggerFactory.getLogger(ProLbpmDeadlockServiceImp.class);

	private AccessManager accessManager;
	private IProcessQueueService processQueueService;
	private DistributeLoader distributeLoader;

	public void setProcessQueueService(IProcessQueueService processQueueService) {
		this.processQueueService = processQueueService;
	}
	public void setDistributeLoader(DistributeLoader distributeLoader) {
		this.distributeLoader = distributeLoader;
	}
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}
	
	@Override
	public void updateDeadlockQueue() {
		Map<String, Integer> map = ProLbpmDeadlockUtil.proLbpmDeadlockMap;
		int size=map.size();
		// More than 500 tracked processes discards every count at once and skips retrying this
		// round.
		if(size>500) {
			logger.warn("已积压500条死锁记录，清空");
			map.clear();
			return;
		}
		Iterator<Map.Entry<String,Integer>> entries=map.entrySet().iterator();
		LbpmErrorQueue q = null;
		while(entries.hasNext()) {
			Map.Entry<String,Integer> entry=entries.next();
			try {
				q=(LbpmErrorQueue)accessManager.findFirst(new StringBuilder("from ")
						.append(LbpmErrorQueue.class.getName())
						.append(" main where main.fdProcessId=?")
						.toString(),entry.getKey());
				// Processes with no error-queue record keep their count and are passed over for
				// the next entry.
				if(q==null) {
					continue;
				}
				// The count is only read here, not raised; e.g. with the limit at 12, a count of
				// 11 retries and 12 drops the entry.
				if(ProLbpmDeadlockUtil.checkDeadlockCount(entry.getKey())) {
					logger.warn(new StringBuilder().append("重试死锁流程:")
							.append(q.getFdProcessId()).append(",第")
							.append(entry.getValue()).append("次")
							.toString());
					processErrorQueue(q);
				}else {
					logger.warn(new StringBuilder().append("重试死锁流程超过次数:")
							.append(q.getFdProcessId()).toString());
					ProLbpmDeadlockUtil.removeDeadlockCount(entry.getKey());
				}
				// 每轮只处理一条错误队列
				break;
			}catch(Exception e) {
				logger.warn("处理死锁队列报错",e);
				// A failed lookup or retry moves on to the next entry instead of ending the round.
				continue;
			}
		}
	}
	

	private void processErrorQueue(LbpmErrorQueue errorQueue) {
		LbpmQueue lbpmEvent = new LbpmQueue();
		// The new queue event takes the error record's same-named properties, so it carries that
		// record's process and data back into the queue.
		BeanUtils.copyProperties(errorQueue, lbpmEvent);
		boolean isContinue=false;
		//判断是否由本服务器处理
		try {
			String workerId = SysClusterParameter.getInstance().getLocalServer().getFdKey();
			if (!errorQueue.getFdDistributeId().equals(workerId)) {
				logger.warn(new StringBuilder().append("死锁流程重试，错误队列ID:")
						.append(errorQueue.getFdId()).append(",流程ID:")
						.append(errorQueue.getFdProcessId())
						.append(",获取到的原分发服务器跟重新分发的服务器不一样，先不处理").toString());
				ProLbpmDeadlockUtil.removeDeadlockCount(errorQueue.getFdProcessId());
				return;
			}
			isContinue=true;
		}catch(Exception e) {
			// If this check throws, isContinue stays false and both the record and its count are
			// left for a later round.
			logger.error("重试死锁流程获取队列服务器报错",e);
		}
		if(isContinue){
			// Status is reset before the error record is deleted and the event requeued, so the
			// process is updated before it re-enters the queue.
			accessManager.execute(new StringBuilder("update ")
					.append(LbpmProcess.class.getName()).append(" m set m.fdStatus =? where m.fdId=?")
					.toString(), "20", errorQueue.getFdProcessId());
			accessManager.delete(LbpmErrorQueue.class, errorQueue.getFdId());
			processQueueService.add(lbpmEvent);
		}
	}

}
