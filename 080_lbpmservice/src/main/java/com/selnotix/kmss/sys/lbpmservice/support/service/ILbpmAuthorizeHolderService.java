/*
 * Resolves authorization relations for workflow work items and turns them into holder objects.
 * Relations come back for a single workitem or, for a list, as a map from a string key to
 * collections. Authorization results together with working proxies become one AuthorizeHolder for
 * a given type, or a list of holders built within a task execution context. Separately,
 * sendApprovalNotify sends a message, chosen by key, to a list of org elements during task
 * execution.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.interfaces.AuthorizeHolder;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmWorkingproxy;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This interface does not extend IBaseService, so implementers provide only what is declared here.
 * The TYPE_ strings are implicitly public static final.
 */
public interface ILbpmAuthorizeHolderService {
	
	/**
	 * 待办类型为处理人
	 */
	String TYPE_HANDLER = "handler";
	
	/**
	 * 待办类型为阅读者
	 */
	String TYPE_READER = "reader";
	
	/**
	 * 待办类型为代理人
	 */
	String TYPE_PROXY = "proxy";
	
	/**
	 * 获取当前所有者的授权关系
	 * @param workitem
	 * @return
	 */
	Collection<LbpmExpecterLog> getAuthorizeRelations(LbpmWorkitem workitem);
	
	/**
	 * 获取多个工作项的所有者授权关系
	 * @param workitems
	 * @return
	 */
	Map<String,Collection<LbpmExpecterLog>> getAuthorizeRelations(List<LbpmWorkitem> workitems);
	
	/**
	 * 查找对应的授权信息
	 * @param authorizes
	 * @param proxies
	 * @param type
	 * @return
	 */
	AuthorizeHolder getHolder(List<AuthorizeResult> authorizes, List<LbpmWorkingproxy> proxies, String type);
	
	/**
	 * 获取多个授权信息
	 * @param authorizes
	 * @param executionContext
	 * @return
	 */
	List<AuthorizeHolder> getHolders(List<AuthorizeResult> authorizes,TaskExecutionContext executionContext);
	
	/**
	 * 发送通知
	 * @param taskContext
	 * @param authroizeElements
	 * @param messageKey
	 */
	void sendApprovalNotify(TaskExecutionContext taskContext, List<SysOrgElement> authroizeElements, NotifyMessageKey messageKey);
}
