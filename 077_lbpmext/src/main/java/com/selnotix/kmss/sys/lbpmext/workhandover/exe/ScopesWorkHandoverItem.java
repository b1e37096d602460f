/*
 * Contract for the steps of one handover, where each step moves one kind of process record from
 * the handing-over person to the receiving person.
 */
package com.selnotix.kmss.sys.lbpmext.workhandover.exe;

public interface ScopesWorkHandoverItem {

	/**
	 * 执行工件转交，将待办和已办工件中的审核人员转交
	 */
	public void doHandoverProcessWorkitem();

	/**
	 * 执行流程实例转交
	 */
	public void doHandoverProcessInstance();

	/**
	 * 执行流程定义角色转交
	 */
	public void doHandoverProcessDefinition();

	/**
	 * 执行转交处理人转交
	 */
	public void doHandoverTempOrg();

	/**
	 * 执行工作委托人员转交
	 */
	public void doHandoverProcessAccredit();

	/**
	 * 转交操作运行日志
	 */
	public void doHandoverProcessExpecterLog();

	/**
	 * 转交意见传阅人员
	 */
	public void doHandoverAuditNoteReader();
}
