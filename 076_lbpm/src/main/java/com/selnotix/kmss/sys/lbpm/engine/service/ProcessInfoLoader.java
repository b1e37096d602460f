/*
 * Declares the lookups that resolve a process instance's definition, the current user's roles on
 * an instance or workitem (handler, drafter, admin, history handler, branch admin), and the lists
 * of branch admins and history handlers.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

public interface ProcessInfoLoader {
	
	// 加载流程对象
	ProcessDefinition loadProcessDefinition(LbpmProcess instance);
	
	// 判断对于一个事项是否是办理权限
	boolean isHandler(LbpmWorkitem workitem);

	// 判断一个流程实例是否是起草人 
	boolean isDrafter(LbpmProcess instance);

	// 判断一个流实例程是否是流程管理员
	boolean isAdmin(LbpmProcess instance);

	// 判断一个流程实例是否是历史处理人
	boolean isHistoryHandler(LbpmProcess instance);

	boolean isBranchAdmin(LbpmProcess process);

	List<SysOrgElement> getBranchAdmin(LbpmProcess instance);

	List<String> loadHistoryHandlerNodeFactId(String nodeFactId);
	
	List<String[]> loadHistoryHandlers(LbpmProcess instance);
}
