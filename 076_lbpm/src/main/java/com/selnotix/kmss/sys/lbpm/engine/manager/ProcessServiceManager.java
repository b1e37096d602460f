/*
 * Declares only no-argument getters through which engine code reaches the services it shares:
 * process loading, authorization, organization parsing and resolving, temporary organization
 * storage, persistence, scheduling, logs, time counting, rules, follow and card handling. The
 * interface holds no state and sets no order of calls, so each implementation decides how each
 * service is created or looked up.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.ILbpmAuditNoteAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.ILbpmAuthorizeService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogAccessService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgAttributeParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgResolverService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ILbpmQuartzService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProviderManager;
import com.selnotix.kmss.sys.lbpm.engine.service.OrgTemporaryStore;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmCardService;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.ILbpmFollowService;

/**
 * CleanScopeParameterListener reaches the temporary organization store through
 * getOrgTemporaryStore on this interface, first to find a work item's temporary elements and then
 * to delete them.
 */
public interface ProcessServiceManager {

	/**
	 * 获取流程加载器，加载流程信息和流程定义
	 * @return
	 */
	public ProcessInfoLoader getProcessInfoLoader();

	/**
	 * 获取与控制数据相关的服务
	 * @return
	 */
	public ILbpmAuthorizeService getAuthorizeService();

	/**
	 * 获取与机构相关的属性解析服务
	 * @return
	 */
	public ILbpmOrgAttributeParseService getOrgAttributeParseService();

	/**
	 * 获取与通知相关的服务
	 * @return
	 */
	public ILbpmNotifyService getNotifyService();

	/**
	 * 与机构相关的服务
	 * @return
	 */
	public ILbpmOrgParseService getOrgParseService();

	/**
	 * 获取与机构解析引擎相关的服务
	 * @return
	 */
	public ILbpmOrgResolverService getOrgResolverService();

	/**
	 * 获取 OrgTemporaryStore;是一个临时组织元素
	 * @return
	 */
	public OrgTemporaryStore getOrgTemporaryStore();

	/**
	 * 获取与模块获取相关的服务
	 * @return
	 */
	public IMainModelPerstenceService getMainModelPerstenceService();

	/**
	 * 获取任务调度定时器
	 * @return
	 */
	public ILbpmQuartzService getLbpmQuartzService();
	/**
	 * 获取和审批历史相关的服务
	 * @return
	 */
	public ILbpmAuditNoteAccessService getLbpmAuditNoteAccessService();
	/**
	 * 获取和处理人日志相关的服务
	 * @return
	 */
	public ILbpmExpecterLogAccessService getLbpmExpecterLogAccessService();

	/**
	 * 获得和处理人工作负载相关的服务
	 * @return
	 */
	public ILbpmTimeCountService getLbpmTimeCountService();
	/**
	 * 获取规则服务
	 * @return
	 */
	public IRuleProviderManager getRuleService();
	/**
	 *  获取和关注相关的服务
	 * @return
	 */
	public ILbpmFollowService getLbpmFollowService();
	/**
	 *  获取和卡片相关的服务
	 * @return
	 */
	public ILbpmCardService getLbpmCardService();

}
