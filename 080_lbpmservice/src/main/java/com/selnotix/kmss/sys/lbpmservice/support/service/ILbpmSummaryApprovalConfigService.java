package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;

import java.util.List;

/**
 * 流程批批量审批模块的定时器及与其他模块相关方法的处理接口
 *
 */
public interface ILbpmSummaryApprovalConfigService extends IBaseService{
	
	/**
	 * 消息定时器调用
	 * @param context
	 */
	public void execute(SysQuartzJobContext context);
	
	/**
	 * 获取相应的流程信息
	 * @param config
	 * @param status  执行状态
	 * @return
	 * @throws Exception
	 */
	public List getProcessDatas(LbpmSummaryApprovalConfig config,String status, String version) throws Exception;
	
	/**
	 * 获取lbpm_process已有的流程数据,用于对比配置表与引擎数据
	 * @return
	 */
	public List<String> getLbpmQueueProcessIds() throws Exception;
	
	/**
	 * 获取最新的流程版本数据
	 * @param baseModelId
	 * @return
	 * @throws Exception
	 */
	public LbpmProcessDefinition getLastProcessDefinitionByModelId(String baseModelId) throws Exception;
	
	/**
	 * 根据配置表里获取相应的审批节点名称
	 * @param config
	 * @param nodeId
	 * @return
	 */
	public String getNodeFactNameByConfig(LbpmSummaryApprovalConfig config, String nodeId);
	
	/**
	 * 批量更新配置表的流程版本信息
	 * @param ids
	 */
	public void updateBatch(String[] ids) throws Exception;
	
	/**
	 * 工作项－批量审批流程配置流程待办
	 * @param personId
	 * @return
	 */
	public int getTodoListCount(String personId) throws Exception;
	
	/**
	 * 针对项目交接用前台切换的功能
	 */
	public void updateOne(String ids) throws Exception;
	
	/**
	 * 针对删除无效的配置表,被引用的模板版本失效时，删除配置表中无效数据
	 */
	public void deleteInvalidConfig() throws Exception;
}
