/*
 * Dispatches work-handover requests to the first executor that supports the given scope. The
 * executors live in one static list, in the order all, model, template, so every instance of this
 * class shares them. setAccessManager and setApplicationContext do not keep their arguments and
 * only push them into the executors that accept them. Those setters must run before any handover
 * or search, because the executors perform the work.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmext.workhandover.exe.AbstractWorkHandoverExecutor;
import com.selnotix.kmss.sys.lbpmext.workhandover.exe.AllScopeWorkHandoverExecutor;
import com.selnotix.kmss.sys.lbpmext.workhandover.exe.ModelScopeWorkHandoverExecutor;
import com.selnotix.kmss.sys.lbpmext.workhandover.exe.TemplateScopeWorkHandoverExecutor;
import com.selnotix.kmss.sys.lbpmext.workhandover.exe.WorkHandoverExecutor;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.Assert;

public class LbpmWorkHandoverServiceImp implements LbpmWorkHandoverService, ApplicationContextAware {

	/**
	 * Static, so it is shared by every instance of this service, and list order decides which
	 * executor wins when more than one supports a scope.
	 */
	private static final List<WorkHandoverExecutor> executors = new ArrayList<WorkHandoverExecutor>();

	static {
		executors.add(new AllScopeWorkHandoverExecutor());
		executors.add(new ModelScopeWorkHandoverExecutor());
		executors.add(new TemplateScopeWorkHandoverExecutor());
	}

	@Override
	public void doHandover(WorkHandoverScope scope, SysOrgElement fromPerson, SysOrgElement toPerson) throws UnsupportedOperationException {
		// Spring's Assert throws IllegalArgumentException on a null person before any executor is
		// looked up.
		Assert.notNull(fromPerson);
		Assert.notNull(toPerson);
		getExecutor(scope).execute(scope, fromPerson, toPerson);

	}

	@Override
	public void doHandover(SysOrgElement fromPerson, SysOrgElement toPerson) throws UnsupportedOperationException {
		// With no scope given, the handover covers everything through WorkHandoverScopeAll.
		doHandover(new WorkHandoverScopeAll(), fromPerson, toPerson);
	}

	@Override
	public Collection<String> findHandoverProcessIds(WorkHandoverScope scope, SysOrgElement person)
			throws UnsupportedOperationException {
		Assert.notNull(person);
		return getExecutor(scope).searchHandoverProcessIds(scope, person);
	}

	@Override
	public Collection<String> findHandoverTemplateIds(WorkHandoverScope scope, SysOrgElement person)
			throws UnsupportedOperationException {
		Assert.notNull(person);
		return getExecutor(scope).searchHandoverTemplateIds(scope, person);
	}

	/**
	 * Returns the first executor in list order whose supports check accepts the scope.
	 */
	private WorkHandoverExecutor getExecutor(WorkHandoverScope scope) {
		for (WorkHandoverExecutor executor : executors) {
			if (executor.supports(scope)) {
				return executor;
			}
		}

		// Reached when no executor accepts the scope, and the exception propagates to the caller.
		throw new UnsupportedOperationException("Not find support executor");
	}

	/**
	 * 设置访问管理器
	 * 
	 * @param accessManager
	 */
	public void setAccessManager(AccessManager accessManager) {
		// Only executors extending AbstractWorkHandoverExecutor receive the manager, and any
		// others are left untouched.
		for (WorkHandoverExecutor executor : executors) {
			if (executor instanceof AbstractWorkHandoverExecutor) {
				((AbstractWorkHandoverExecutor) executor).setAccessManager(accessManager);
			}
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// Forwards the context to the executors that need it. The list is static, so a later
		// context replaces an earlier one for all instances.
		for (WorkHandoverExecutor executor : executors) {
			if (executor instanceof ApplicationContextAware) {
				((ApplicationContextAware) executor).setApplicationContext(applicationContext);
			}
		}

	}
}
