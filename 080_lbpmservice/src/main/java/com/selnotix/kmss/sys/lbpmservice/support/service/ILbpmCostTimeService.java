/*
 * Batch recalculation of stored timing figures, namely machine processing time, waiting time and
 * node cost, for process instances, history work items and audit notes.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

public interface ILbpmCostTimeService extends IBaseService{
	/**
	 * 更新所有的流程实例的机器处理时间、等待时间、节点耗时
	 *
	 */
	public void updateCostTimeOfProcess() throws Exception;
	/**
	 * 更新所有的工作流实例的机器处理时间、等待时间、节点耗时和等待时间
	 * 
	 */
	public void updateCostTimeOfHistoryWorkitem() throws Exception;
	/**
	 * 更新所有的过程记录的机器消耗时间
	 * 
	 */
	public void updateCostTimeOfAuditNote() throws Exception;
}
