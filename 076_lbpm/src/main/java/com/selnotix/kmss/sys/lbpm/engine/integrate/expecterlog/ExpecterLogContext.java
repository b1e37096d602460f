/*
 * Bundles one task instance with the handlers to be recorded for it. Each constructor wraps either
 * one handler or a list of handlers in an ExpecterOrgInfo, together with the handler type code.
 * The code passed on is the enum's string value, not its constant name, so ExpecterOrgInfo and the
 * log records built from it carry "1" to "4".
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public class ExpecterLogContext {

	private TaskInstance taskInstance;

	private ExpecterOrgInfo orgInfo;

	public static enum HandlerType {
		// 当前处理人
		expecter("1"),	
		// 被授权
		byaccr("2"),
		// 被代理
		byproxy("3"),
		// 被转移
		byhandover("4");
		
		private String value;

		private HandlerType(String value) {
			this.value = value;
		}

		/**
		 * Returns the numeric code rather than the constant name, and the constructors rely on
		 * this when they pass the type on.
		 */
		public String toString() {
			return this.value;
		}
	}

	public ExpecterLogContext(TaskInstance taskInstance, SysOrgElement handler, HandlerType handlerType) {
		this.taskInstance = taskInstance;
		this.orgInfo = new ExpecterOrgInfo(handler, handlerType.toString());
	}

	public ExpecterLogContext(TaskInstance taskInstance, List<SysOrgElement> handlerList,
			HandlerType handlerType) {
		this.taskInstance = taskInstance;
		this.orgInfo = new ExpecterOrgInfo(handlerList, handlerType.toString());
	}
	
	/**
	 * Only this constructor sets an explicit index and active flag. The other two leave the
	 * ExpecterOrgInfo defaults of 0 and true.
	 */
	public ExpecterLogContext(TaskInstance taskInstance, SysOrgElement handler, HandlerType handlerType,
			Integer fdIndex, Boolean fdIsActive) {
		this.taskInstance = taskInstance;
		this.orgInfo = new ExpecterOrgInfo(handler, handlerType.toString(), fdIndex, fdIsActive);
	}
	
	public TaskInstance getTaskInstance() {
		return taskInstance;
	}

	public ExpecterOrgInfo getOrgInfo() {
		return orgInfo;
	}

}
