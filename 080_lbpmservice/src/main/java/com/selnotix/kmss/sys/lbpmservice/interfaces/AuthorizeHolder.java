/*
 * Contract for delegated handling in process tasks. It resolves an AuthorizeRelation between a
 * person and a list of person ids, optionally within a TaskExecutionContext, and applies a
 * delegation with a notify message key. It also writes the related handling logs and looks up both
 * sides of a person's delegation.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeRelation;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;
import java.util.List;

/**
 * 接口描述：代理持有者
 */
public interface AuthorizeHolder {
	public AuthorizeRelation findSamePerson(SysOrgElement curPerson, List<String> curPersonIdList);
	
	/**
	 * Overload that also receives the task execution context.
	 */
	public AuthorizeRelation findSamePerson(SysOrgElement curPerson, List<String> curPersonIdList,
			TaskExecutionContext context);

	/**
	 * 记录处理日志
	 * 
	 * @param context
	 * @param autherizePerson
	 * @param authorizeRelation
	 */
	public void recordAuthorizeLog(TaskExecutionContext context, SysOrgElement autherizePerson,
			AuthorizeRelation authorizeRelation);

	/**
	 * Takes the authorizing person together with the notification message key to send.
	 */
	public void doAuthorize(TaskExecutionContext context, SysOrgElement authorizePerson,
			NotifyMessageKey notifyMessage);
	
	/**
	 * 获取授权人
	 */
	public Collection<SysOrgElement> getAuthorizes(SysOrgElement person);

	/**
	 * 获取被授权人
	 */
	public Collection<SysOrgElement> getHandlers(SysOrgElement person);

	/**
	 * 处理待阅或传阅谁谁被授权日志重复的问题
	 * @param context
	 * @param authorizePerson
	 * @param authorizeRelation
	 */
	public void doExpecterLogRepeat(TaskExecutionContext context, SysOrgElement authorizePerson,
			AuthorizeRelation authorizeRelation);
}
