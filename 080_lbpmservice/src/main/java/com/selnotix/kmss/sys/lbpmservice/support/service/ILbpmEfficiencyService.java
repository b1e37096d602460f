package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * Sums come back as String and efficiencies as Double. isCostTime picks machine time when true,
 * else waiting time. The no-argument efficiency update declares Exception; the array overload
 * declares none.
 */
public interface ILbpmEfficiencyService extends IBaseService{
	/**
	 * 获取模板流程总数
	 * 
	 * @param fdTemplateId
	 * @return
	 * @throws Exception
	 */
	public String getTemplateSum(String fdTemplateId) throws Exception;

	/**
	 * 获取流程自身消耗时间
	 * 
	 * @param fdProcessId
	 * @param sumProcess
	 * @return
	 * @throws Exception
	 */
	public String getCostTimeLowSelfSum(String fdProcessId, Long sumProcess)
			throws Exception;

	/**
	 * 获取效率,如果isCostTime==true返回机器时间,否则等待时间
	 * 
	 * @param fdProcessId
	 * @param pSum
	 * @param isCostTime
	 * @return
	 * @throws Exception
	 */
	public Double getEfficiency(String fdProcessId, Long pSum, Boolean isCostTime)
			throws Exception;
	
	/**
	 * 获取节点的效率，如果isCostTime==true返回机器时间,否则等待时间
	 * 
	 * @param fdProcessId
	 * @param pSum
	 * @param fdNodeId
	 * @param isCostTime
	 * @return
	 * @throws Exception
	 */
	public Double getEfficiency(String fdProcessId, Long pSum, String fdNodeId,
			Boolean isCostTime) throws Exception;

	/**
	 * 更新所有流程 效率
	 */
	public Integer updateEfficiencyOfProcess() throws Exception;

	/**
	 * 更新制定流程 效率
	 * 
	 * @param processIds
	 * @return
	 */
	public Integer updateEfficiencyOfProcess(String[] processIds);

	/**
	 * 获取耗时和效率
	 * 
	 * @param processId
	 * @return
	 */
	public String getCostTimeAndEfficiencyToString(String processId);

}
