package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import com.selnotix.kmss.sys.lbpmext.workhandover.WorkHandoverScope;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Collection;

/**
 * Lists process and template ids by id string only, without changing anything. supports() tells
 * whether this implementation handles the scope type.
 */
public interface WorkHandoverSearcher {

	/**
	 * 根据工作转交分组，取出需要转交的流程实例
	 * 
	 * @param scope
	 * @param person
	 * @return
	 */
	public Collection<String> searchHandoverProcessIds(WorkHandoverScope scope,
			SysOrgElement person);

	/**
	 * 根据工作转交分组，取出需要转交的流程模板
	 * 
	 * @param scope
	 * @param person
	 * @return
	 */
	public Collection<String> searchHandoverTemplateIds(WorkHandoverScope scope,
			SysOrgElement person);

	/**
	 * 验证范围类型支持
	 * 
	 * @param scope
	 * @return
	 */
	boolean supports(WorkHandoverScope scope);

}
