package com.selnotix.kmss.km.imissive.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * The waiting robot node of a send document's countersign (keyed by the document's id): the
 * process, the node's activity type and its task, so that the node can be woken when the
 * countersign ends.
 */
public class KmImissiveSignRelation extends BaseModel {

	public KmImissiveSignRelation() {
	}

	public KmImissiveSignRelation(String processId, String activityType, String taskId) {
		this.processId = processId;
		this.activityType = activityType;
		this.taskId = taskId;
	}

	private String processId;

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	private String activityType;

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	private String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@Override
	public Class getFormClass() {
		return null;
	}
}
