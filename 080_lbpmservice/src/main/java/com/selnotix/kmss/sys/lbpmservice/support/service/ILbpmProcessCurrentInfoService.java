package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 流程当前节点的相关人员状态的处理接口
 *
 */
public interface ILbpmProcessCurrentInfoService {
	/**
	  * 获取处理人的名字
	  * @param processInstance 流程实例信息
	  * @return 当前节点和处理人的名字
	  */
	public String getCurNodesName(ProcessInstance processInstance);
	
	/**
	 * 获取当前处理人的loginName(供群组主排序使用)
	 * @param processInstance 流程实例信息
	 * @return [{“display"="","loginName"}]
	 */
	public String getCurrentHandlersId(ProcessInstance processInstance);
	
	/**
	  * 获取处理人的名字
	  * @param processInstance 流程实例信息
	  * @return 当前处理人的名字
	  */
	public String getCurHanderNames(ProcessInstance processInstance);
	
	/**
	 * 获取当前处理人详细名称信息
	 * @param processInstance 流程实例信息
	 * @param wrapPost 是否包装岗位信息，例如：张三(研发岗)
	 * @return 
	 */
	public String getCurHanderNamesDetail(ProcessInstance processInstance, boolean wrapPost, boolean wrapUnit);
	
	/**
	  * 获取处理人的名字与节点名称(供流程引擎使用)
	  * @param processInstance 流程实例信息 
	  * @return 节点名称(处理人)
	  */
	public String getCurHanderNamesByNode(ProcessInstance processInstance);
	
	 /**
	  * 获取处理人的名字
	  * @param processInstance 流程实例信息 
	  * @param appendRecord 是否显示处理记录--true/false
	  * @return 节点名称(处理人)
	  */
	public String getHistoryHanderNames(ProcessInstance processInstance, boolean appendRecord);
	
	/**
	 * 获取节点到达时间
	 * @param processInstance 流程实例信息 
	 * @return 到达时间
	 */
	public Date getArrivalTime(ProcessInstance processInstance);
	
	/**
	 * 获取节点上一个处理完成时间
	 * @param processInstance 流程实例信息 
	 * @return 上一个处理完成时间
	 */
	public Date getLastResolveTime(ProcessInstance processInstance);

	/**
	 * Overload that works from a loaded ProcessInstance. The String overload below takes a process
	 * id instead. Both return login names as a list rather than as the string built by
	 * getCurrentHandlersId.
	 */
	public List<String> getAllHandlersLoginNames(ProcessInstance pi);

	/**
	 * Same as getAllHandlersLoginNames, but the name adds "AndPost". Keep it in step with its
	 * process-id overload.
	 */
	public List<String> getAllAndPostHandlersLoginNames(ProcessInstance pi);

	/**
	 * Process-id overload of the method above, for callers without a ProcessInstance.
	 */
	public List<String> getAllAndPostHandlersLoginNames(String processId);

	/**
	 * Process-id overload of getAllHandlersLoginNames.
	 */
	public List<String> getAllHandlersLoginNames(String processId);

	/**
	 * 获取指定节点各个处理人
	 * @param processId
	 * @param isOnlyOverUserId 是否只要已处理完成的处理人
	 * @return
	 */
	public Map<String, List<String>> getSendNodeHandlersLoginNames(String processId, boolean isOnlyOverUserId);

	/**
	 * 获取流程当前节点对象
	 * @param process
	 * @return
	 */
	public List<LbpmNode> getCurNodes(LbpmProcess process);
}
