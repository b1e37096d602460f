/*
 * Registered description of one task type for a model. It carries review script values for desktop
 * and mobile, plus pluggable strategies for behaviour, task creation and lookup, data access, and
 * description. All of these are set through setters after construction.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractType;

public class TaskType extends AbstractType {

    public TaskType(String type, String modelName) {
        super(type, modelName);
    }

    private String reviewJs;

	private String mobileReviewJs;

	private ITaskBehaviour taskBehaviour;

    private ITaskProvider taskProvider;

    private ITaskDataAccess taskDataAccess;

    private ITaskDesc taskDesc;

	public String getReviewJs() {
		return this.reviewJs;
	}

	public void setReviewJs(String reviewJs) {
		this.reviewJs = reviewJs;
	}

	public String getMobileReviewJs() {
		return this.mobileReviewJs;
	}

	public void setMobileReviewJs(String mobileReviewJs) {
		this.mobileReviewJs = mobileReviewJs;
	}

	public ITaskBehaviour getTaskBehaviour() {
		return this.taskBehaviour;
	}

	public void setTaskBehaviour(ITaskBehaviour taskBehaviour) {
		this.taskBehaviour = taskBehaviour;
	}

    public ITaskProvider getTaskProvider() {
        return taskProvider;
    }

    public void setTaskProvider(ITaskProvider taskProvider) {
        this.taskProvider = taskProvider;
    }

    /**
     * May be null. TaskDataAccessService rejects a null value for task types through Assert, while
     * TaskDataContext.getTaskDataAccess returns it as is.
     */
    public ITaskDataAccess getTaskDataAccess() {
        return taskDataAccess;
    }

    public void setTaskDataAccess(ITaskDataAccess taskDataAccess) {
        this.taskDataAccess = taskDataAccess;
    }

    public ITaskDesc getTaskDesc() {
        return this.taskDesc;
    }

    public void setTaskDesc(ITaskDesc taskDesc) {
        this.taskDesc = taskDesc;
    }
}
