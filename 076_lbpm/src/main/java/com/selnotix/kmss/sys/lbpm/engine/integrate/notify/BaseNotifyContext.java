/*
 * Holds what one notification concerns: the main document, the process instance, an optional task
 * instance, and the notify type, flag and level. Constructors that take a task fill the process
 * from that task, so a task-built context carries both. Process-built contexts leave the task
 * null. getInstance then prefers the task over the process.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;

public class BaseNotifyContext {

    private IBaseModel mainModel;

    private ProcessInstance process;

    private TaskInstance task;

    
    private String notifyType;

    private int notifyFlag;

    private String notifyLevel;

    public IBaseModel getMainModel() {
        return mainModel;
    }

    public void setMainModel(IBaseModel mainModel) {
        this.mainModel = mainModel;
    }

    public ProcessInstance getProcess() {
        return process;
    }

    public void setProcess(ProcessInstance process) {
        this.process = process;
    }

    public TaskInstance getTask() {
        return task;
    }

    public void setTask(TaskInstance task) {
        this.task = task;
    }

    /**
     * Returns the task when one is set, else the process, which may itself be null; setTask does
     * not update process, so the two can drift apart if set separately.
     */
    public Instance getInstance() {
        if (this.getTask() != null) {
            return this.getTask();
        }
        return this.getProcess();
    }

    public String getNotifyType() {
        return notifyType;
    }

    public int getNotifyFlag() {
        return notifyFlag;
    }

    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }

    public void setNotifyFlag(int notifyFlag) {
        this.notifyFlag = notifyFlag;
    }


	public String getNotifyLevel() {
		return notifyLevel;
	}

	public void setNotifyLevel(String notifyLevel) {
		this.notifyLevel = notifyLevel;
	}

	/**
	 * Public constructors leave notifyType null and notifyFlag 0; subclasses set them through the
	 * protected ones.
	 */
	public BaseNotifyContext(IBaseModel mainModel, TaskInstance task, String notifyLevel) {
        this(mainModel, task, null, 0, notifyLevel);
    }
    
    public BaseNotifyContext(IBaseModel mainModel, ProcessInstance process, String notifyLevel) {
        this(mainModel, process, null, 0, notifyLevel);
    }
    
    protected BaseNotifyContext(IBaseModel mainModel, TaskInstance task,
            String notifyType, int notifyFlag, String notifyLevel) {
        this(mainModel, notifyType, notifyFlag, notifyLevel);
        this.task = task;
        // A null task yields a null process rather than a NullPointerException.
        this.process = task != null ? task.getFdProcess() : null;
    }

    protected BaseNotifyContext(IBaseModel mainModel, ProcessInstance process, String notifyType,
            int notifyFlag, String notifyLevel) {
        this(mainModel, notifyType, notifyFlag, notifyLevel);
        this.process = process;
    }

    /**
     * Shared by both protected constructors for the fields that do not depend on task or process.
     */
    private BaseNotifyContext(IBaseModel mainModel, String notifyType, int notifyFlag, String notifyLevel) {
        this.mainModel = mainModel;
        this.notifyType = notifyType;
        this.notifyFlag = notifyFlag;
        this.notifyLevel = notifyLevel;
    }
}
