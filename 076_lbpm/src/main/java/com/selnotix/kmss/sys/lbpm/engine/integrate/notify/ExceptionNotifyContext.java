/*
 * Carries the data for an exception notice: a NotifyMessageKey with its replace parameters,
 * optional preset content, the recipients, and the process, task and main document involved.
 * ILbpmExceptionNotify implementations hand it out; the class only stores state.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.List;

public class ExceptionNotifyContext {
	// 消息key及替换参数
	private NotifyMessageKey notifyMessageKey;

	/**
	 * Ready text; no constructor sets it, so it stays null until setContent is called.
	 */
	private String content;
	// 接收人
	private List<SysOrgElement> notifyTargets;
	// 流程实例
	private ProcessInstance processInstance;
	// 节点实例
	private TaskInstance taskInstance;
	// 主文档
	private IBaseModel mainModel;

	public ExceptionNotifyContext(NotifyMessageKey notifyMessageKey,
			ProcessInstance processInstance,IBaseModel mainModel) {
		this.notifyMessageKey = notifyMessageKey;
		this.processInstance = processInstance;
		this.mainModel = mainModel;
	}
	
	/**
	 * taskInstance must not be null, since its process is read through getFdProcess here.
	 */
	public ExceptionNotifyContext(NotifyMessageKey notifyMessageKey,
			TaskInstance taskInstance,IBaseModel mainModel) {
		this.notifyMessageKey = notifyMessageKey;
		this.processInstance = taskInstance.getFdProcess();
		this.taskInstance = taskInstance;
		this.mainModel = mainModel;
	}

	/**
	 * Takes process and task separately, with no check that the task belongs to that process.
	 */
	public ExceptionNotifyContext(NotifyMessageKey notifyMessageKey,
			ProcessInstance processInstance, TaskInstance taskInstance, IBaseModel mainModel) {
		this.notifyMessageKey = notifyMessageKey;
		this.processInstance = processInstance;
		this.taskInstance = taskInstance;
		this.mainModel = mainModel;
	}

	public NotifyMessageKey getNotifyMessageKey() {
		return notifyMessageKey;
	}

	public void setNotifyMessageKey(NotifyMessageKey notifyMessageKey) {
		this.notifyMessageKey = notifyMessageKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Never returns null: the list is created on first access, so callers may add recipients
	 * straight into the returned list, which stays held by this context.
	 */
	public List<SysOrgElement> getNotifyTargets() {
		if (notifyTargets == null)
			notifyTargets = new ArrayList<SysOrgElement>();
		return notifyTargets;
	}

	public void setNotifyTargets(List<SysOrgElement> notifyTargets) {
		this.notifyTargets = notifyTargets;
	}

	public ProcessInstance getProcessInstance() {
		return processInstance;
	}

	public void setProcessInstance(ProcessInstance processInstance) {
		this.processInstance = processInstance;
	}

	public TaskInstance getTaskInstance() {
		return taskInstance;
	}

	public void setTaskInstance(TaskInstance taskInstance) {
		this.taskInstance = taskInstance;
	}

	public IBaseModel getMainModel() {
		return mainModel;
	}

	public void setMainModel(IBaseModel mainModel) {
		this.mainModel = mainModel;
	}

}
