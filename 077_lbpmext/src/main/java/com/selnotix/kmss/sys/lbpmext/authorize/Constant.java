/*
 * Shared string constants: two role names for assigning workflow authorization, and two handler
 * selection types, formula and org.
 */
package com.selnotix.kmss.sys.lbpmext.authorize;

public interface Constant {

	String ROLE_LBPM_WORKFLOW_AUTHORIZE_ASSIGN = "ROLE_LBPM_WORKFLOW_AUTHORIZE_ASSIGN";
	String ROLE_SYS_WORKFLOW_AUTHORIZE_ASSIGN = "ROLE_SYS_WORKFLOW_AUTHORIZE_ASSIGN";
	
	/**
	 * 执行人设置方式，公式定义器
	 */
	String HANDLER_SELECT_TYPE_FORMULA = "formula";
	
	
	String HANDLER_SELECT_TYPE_ORG = "org";
	
}
