package com.selnotix.kmss.sys.quartz.scheduler;

import java.util.Date;

/**
 * Finds and runs due jobs, split by whether they run on the default node or an assigned node.
 * getNextTime returns epoch milliseconds.
 */
public interface ISysQuartzJobExecutor {

	/**
	 * 获取用于调度的下次执行时间
	 * 
	 * @param isDefaultNode
	 * @param after
	 * @return 下次执行时间
	 */
	public abstract long getNextTime(boolean isDefaultNode, Date after);

	/**
	 * 创建并运行定时任务
	 * 
	 * @param isDefaultNode
	 *            true，在默认节点运行；false，在指定节点运行
	 * @return 下次运行时间点
	 */
	public abstract Date execute(boolean isDefaultNode) throws Exception;

	/**
	 * 运行指定的定时任务
	 * 
	 * @param fdId
	 *            定时任务ID
	 * @throws Exception
	 */
	public abstract void execute(String fdId) throws Exception;
}
