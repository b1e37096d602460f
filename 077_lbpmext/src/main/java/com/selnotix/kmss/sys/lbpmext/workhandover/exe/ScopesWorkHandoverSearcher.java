/*
 * Contract for finding, for a scope and a person fixed at construction, the process instance ids
 * and template ids to hand over.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

import java.util.Collection;

public interface ScopesWorkHandoverSearcher {

	/**
	 * 根据工作转交分组，取出需要转交的流程实例
	 * 
	 * @return
	 */
	public Collection<String> searchHandoverProcessIds();

	/**
	 * 根据工作转交分组，取出需要转交的流程模板
	 * 
	 * @return
	 */
	public Collection<String> searchHandoverTemplateIds();

}
