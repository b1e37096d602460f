package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScope;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

/**
 * Callers check supports() before execute. execute moves the person's records within the scope
 * from fromPerson to toPerson.
 */
public interface WorkHandoverExecutor extends WorkHandoverSearcher {

	/**
	 * 将经办人、当前审批人、条件审批人进行转交，同时，要对流程进行处理
	 * 
	 * @param scope
	 * @param fromPerson
	 * @param toPerson
	 */
	void execute(WorkHandoverScope scope, SysOrgElement fromPerson,
			SysOrgElement toPerson);

	/**
	 * 验证范围类型支持
	 * 
	 * @param scope
	 * @return
	 */
	@Override
	boolean supports(WorkHandoverScope scope);
}
