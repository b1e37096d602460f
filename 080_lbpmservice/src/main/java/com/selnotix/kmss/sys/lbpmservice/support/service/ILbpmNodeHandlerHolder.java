package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpmservice.exception.HandlerIsEmptyException;
import com.selnotix.kmss.sys.lbpmservice.exception.IncompleteOrgElementException;
import com.selnotix.kmss.sys.lbpmservice.exception.NotAllowedSkipException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

/**
 * Resolves node handlers and decides what happens when they are empty or incomplete. Skipping and
 * filtering may throw HandlerIsEmptyException or IncompleteOrgElementException. The record and
 * notify methods take the incomplete elements found.
 */
public interface ILbpmNodeHandlerHolder {
	/**
	 * 返回节点处理人
	 * 
	 * @param executionContext
	 * @return
	 */
	public List<SysOrgElement> parseHandlers(TaskExecutionContext executionContext);

	/**
	 * 如果实际处理人为空时,根据配置决定是否跳过处理
	 * 
	 * @param executionContext
	 * @param ignore
	 * @return
	 * @throws HandlerIsEmptyException
	 * @throws NotAllowedSkipException
	 */
	public boolean skipIfEmptyHandler(TaskExecutionContext executionContext,boolean ignore) throws HandlerIsEmptyException,
			NotAllowedSkipException;

	/**
	 * 判断是否忽略信息组织(判断信息组织类型和是否配置了忽略策略)
	 * @param taskinfo
	 * @param sysorg
	 * @return
	 * @throws IncompleteOrgElementException
	 */
	public boolean ignoreIfOrgIncomplete(TaskExecutionContext taskinfo, SysOrgElement sysorg) throws IncompleteOrgElementException;
	
	/**
	 * 只获取有效的组织架构信息
	 * @param taskinfo
	 * @param actorList
	 * @param incompleteOrgElements
	 * @return
	 * @throws HandlerIsEmptyException
	 * @throws IncompleteOrgElementException
	 */
	public  List<SysOrgElement> filterIncompleteOrg(TaskExecutionContext taskinfo,List<SysOrgElement> actorList,List<SysOrgElement> incompleteOrgElements) throws HandlerIsEmptyException,IncompleteOrgElementException;
	
	/**
	 * Overload without the list that collects the incomplete elements.
	 */
	public  List<SysOrgElement> filterIncompleteOrg(TaskExecutionContext taskinfo,List<SysOrgElement> actorList) throws HandlerIsEmptyException,IncompleteOrgElementException;
	
	/**
	 * 保存跳过处理的日志
	 * 
	 * @param executionContext
	 */
	public void recordEmptyHandlerSkipLog(TaskExecutionContext executionContext);
	
	/**
	 * 发送不完整数据通知消息
	 * @param taskinfo
	 * @param sysOrgElements
	 */
	public void sendIncompleteOrgNotify(TaskExecutionContext taskinfo,List<SysOrgElement> sysOrgElements);
	
	/**
	 * 记录忽略不完整组织架构的忽略日志
	 * @param taskinfo
	 * @param sysOrgElements
	 */
	public void recordIncompleteOrgLog(TaskExecutionContext taskinfo,List<SysOrgElement> sysOrgElements);
	
	/**
	 * 移交给不可以的接口上处理者
	 * @param taskinfo
	 * @param handlers
	 */
	public List<SysOrgElement> handoverIfUnAvailable(TaskExecutionContext taskinfo,List<SysOrgElement> handlers);
}
