/*
 * Runs when a process reaches its end node; its only work is to add one audit-note entry tagged
 * with ACTION_KEY through the audit note service taken from the context.
 */
package com.selnotix.kmss.sys.lbpm.engine.node.endnode;

import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.ILbpmAuditNoteAccessService;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.task.AbstractAutoNodeBehaviour;

/**
 * 结束节点行为
 */
public class EndNodeBehaviour extends AbstractAutoNodeBehaviour {

	/**
	 * 结束流程操作标识
	 */
	public static final String ACTION_KEY = "_pocess_end";

	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		// 执行结束流程的相关日志记录
        this.doEndLogs(context);
	}

	/**
	 * 记录结束操作流程日志
	 */
        private void doEndLogs(TaskExecutionContext context) {
		ILbpmAuditNoteAccessService auditNoteService = (context.getServiceManager()).getLbpmAuditNoteAccessService();
                String actName = "{0}-{1}%%sys-lbpm-engine:lbpmProcess.processor.identity.system;sys-lbpm-engine:lbpmOperations.fdOperType.system.processend";
		String actInfo = "sys-lbpm-engine:lbpmOperations.fdOperType.system.processend";
		// One entry is added per execute call; the fixed name and info strings, ACTION_KEY and the
		// trailing null go to AuditNoteContext unchanged.
		auditNoteService.add(new AuditNoteContext(context, ACTION_KEY, actName, actInfo , null));
	}

}
