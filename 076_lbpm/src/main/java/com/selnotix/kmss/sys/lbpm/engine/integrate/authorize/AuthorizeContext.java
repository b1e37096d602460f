/*
 * Bundles the organization elements whose authorizations are looked up, the task execution context
 * they come from and an optional type. It is the input to
 * ILbpmAuthorizeService.getAuthorizeResults, and its fields have no setters.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.authorize;

import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeContext {

	private List<SysOrgElement> handers;

	private TaskExecutionContext executionContext;
	private String type;

	public List<SysOrgElement> getHanders() {
		return this.handers;
	}

	public TaskExecutionContext getExecutionContext() {
		return this.executionContext;
	}

	public String getType() {
		return this.type;
	}

	public AuthorizeContext(List<SysOrgElement> handers,
			TaskExecutionContext executionContext, String type) {
		this.handers = handers;
		this.executionContext = executionContext;
		this.type = type;
	}

	/**
	 * Wraps a single element in a new one-item list, so getHanders returns a list whatever
	 * constructor was used; a null element yields a list holding one null.
	 */
	public AuthorizeContext(SysOrgElement hander,
			TaskExecutionContext executionContext, String type) {
		List<SysOrgElement> orgs = new ArrayList<>();
		orgs.add(hander);
		this.handers = orgs;
		this.executionContext = executionContext;
		this.type = type;
	}

	/**
	 * Without a type argument, the type is null, as in the single-element two-argument constructor
	 * below.
	 */
	public AuthorizeContext(List<SysOrgElement> handers,
			TaskExecutionContext executionContext) {
		this.handers = handers;
		this.executionContext = executionContext;
		this.type = null;
	}

	public AuthorizeContext(SysOrgElement hander,
			TaskExecutionContext executionContext) {
		List<SysOrgElement> orgs = new ArrayList<>();
		orgs.add(hander);
		this.handers = orgs;
		this.executionContext = executionContext;
		this.type = null;
	}

}
