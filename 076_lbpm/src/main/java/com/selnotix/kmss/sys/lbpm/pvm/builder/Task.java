/*
 * Read-only accessors for a task record's id, activity type, activity id and process instance id.
 */
package com.selnotix.kmss.sys.lbpm.pvm.builder;

/**
 * 任务表
 */
public interface Task {
	public String getFdId();
	public String getFdActivityType();
	public String getFdActivityId();
	public String getFdProcessInstanceId();
}
