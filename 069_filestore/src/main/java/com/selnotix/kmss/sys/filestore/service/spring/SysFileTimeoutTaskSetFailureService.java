/*
 * Marks file conversion tasks that have stayed in the converting state too long as failed.
 * setTaskFailure loads every queue entry with status 2 and asks getConvertingTime for the whole
 * hours since each entry's status time. Each entry at two hours or more gets status 6, one more
 * conversion count and a new status time; it is then saved, and a log record with status 3 is
 * added. Both services come in through the setters and must be set before setTaskFailure runs.
 */
package com.selnotix.kmss.sys.filestore.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertLog;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertLogService;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFileTimeoutTaskSetFailureService {

	/**
	 * 日志
	 */
	private static Log logger = LogFactory
			.getLog(SysFileTimeoutTaskSetFailureService.class);

	/**
	 * 任务队列接口类
	 */
	private ISysFileConvertQueueService sysFileConvertQueueService;

	/**
	 * 日志接口类
	 */
	private ISysFileConvertLogService sysFileConvertLogService;

	public void setSysFileConvertQueueService(
			ISysFileConvertQueueService sysFileConvertQueueService) {
		this.sysFileConvertQueueService = sysFileConvertQueueService;
	}

	public void setSysFileConvertLogService(
			ISysFileConvertLogService sysFileConvertLogService) {
		this.sysFileConvertLogService = sysFileConvertLogService;
	}

	/**
	 * 设置超时任务状态
	 */
	@SuppressWarnings("unchecked")
	public void setTaskFailure() {
		// One timestamp is taken up front, so the hour check, the new status time and the log time
		// all agree within a pass.
		Date nowDate = new Date();
		//查询所有转换中任务
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" fdConvertStatus=:fdConvertStatus");
		hqlInfo.setParameter("fdConvertStatus", 2);
		List<SysFileConvertQueue> convertingTasks = null;
		try {
			convertingTasks = sysFileConvertQueueService.findList(hqlInfo);
			// An exception from the lookup, an update or a log insert leaves the loop, so the
			// entries after it wait for the next call.
			for (SysFileConvertQueue convertQueue : convertingTasks) {
				// 获取超时任务
				if (getConvertingTime(convertQueue, nowDate) >= 2) {
					// 将任务设置为已失效
					convertQueue.setFdConvertStatus(6);
					// 转换次数+1
					convertQueue.setFdConvertNumber(convertQueue
							.getFdConvertNumber() + 1);
					// 将状态修改时间设置为当前时间
					convertQueue.setFdStatusTime(nowDate);
					sysFileConvertQueueService.update(convertQueue);

					// 添加失败日志
					SysFileConvertLog convertLog = new SysFileConvertLog();
					convertLog.setFdConvertKey(convertQueue
							.getFdConverterKey());
					convertLog.setFdConvertStatus(3);
					convertLog.setFdQueueId(convertQueue.getFdId());
					convertLog.setFdStatusTime(nowDate);
					convertLog.setFdStatusInfo(ResourceUtil
							.getString("sys-filestore:timeouttask"));
					sysFileConvertLogService.add(convertLog);
				}
			}
		} catch (Exception e) {
			logger.error("error", e);
		}
	}

	/**
	 * 获取当前任务转换时长（小时）
	 */
	private static long getConvertingTime(SysFileConvertQueue convertQueue,
			Date nowDate) {
		long convertingTime = 2;
		// 获取转换开始时间
		Date startConvertTime = convertQueue.getFdStatusTime();
		// 获取当前时间，毫秒数
		long now = nowDate.getTime();
		// 获取开始时间，毫秒数
		long start = startConvertTime.getTime();

		// 计算转换时间
		convertingTime = (now - start) / (1000 * 3600);

		return convertingTime;
	}

}
