/*
 * Carries the data for one approval operation record, the object passed to
 * ILbpmAuditNoteAccessService.add. Each constructor takes the process instance and a task from a
 * task or event execution context. Each then calls initAuditInfo, which stores the execution,
 * node, action texts and notify type. Handler, readers, operation parameters, private group, extra
 * notes and private opinion ids are filled in afterwards through setters.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.AbstractExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.pvm.execution.Execution;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashSet;
import java.util.Set;

import net.sf.json.JSONObject;

public class AuditNoteContext {
	/**
	 * 私有操作记录默认分组
	 */
	public final static String DEFAULT_GROUP = "DEFAULT";

	/**
	 * Set once by initAuditInfo and has no setter, so consumers can reach the task or event
	 * context the record was built from.
	 */
	private AbstractExecutionContext<?> context;

	private ProcessInstance processInstance;
	/**
	 * Null when built through the constructor that takes an explicit node definition; otherwise it
	 * holds the context's task or event source.
	 */
	private TaskInstance taskInstance;
	private Execution execution;
	private NodeDefinition nodeDefinition;

	private String actionKey; // 动作标识
	private String actionName; // 动作名称
	private String actionInfo; // 操作描述信息
	private String auditNote; // 审批意见
	private JSONObject operationParameter; // 操作相关参数信息
	private String notifyType;
	/**
	 * Set only through setHandler; no constructor fills it, so it is null until then.
	 */
	private SysOrgElement handler;
	/**
	 * May be null inside the object, but never to callers of getReaders, which creates an empty
	 * HashSet on first access.
	 */
	private Set<SysOrgElement> readers;
	/**
	 * 私有操作记录分组
	 */
	private String privateGroup = DEFAULT_GROUP;

	/**
	 * Only the six-argument event constructor or setExtNote fills this; every other constructor
	 * leaves it null.
	 */
	private String extNote = null;
    /**
     * 扩展信息
     */
	private String extInfo;

	/**
	 * 针对私有意见处理
	 */
	private String privateOpinionIds;

	/**
	 * Uses the caller's node definition rather than the context's own and sets the task to null,
	 * so a record built this way carries the process but no task.
	 */
	public AuditNoteContext(TaskExecutionContext context,
			NodeDefinition nodeDefinition, String actionKey, String actionName,
			String actionInfo, String auditNote) {
		this.processInstance = context.getProcessInstance();
		this.taskInstance = null;
		initAuditInfo(context, nodeDefinition, actionKey, actionName, actionInfo,
				auditNote);
	}

	/**
	 * Takes both the task and the node definition from the task context itself.
	 */
	public AuditNoteContext(TaskExecutionContext context, String actionKey, String actionName,
			String actionInfo, String auditNote) {
		this.taskInstance = context.getTask();
		this.processInstance = context.getProcessInstance();
		initAuditInfo(context, context.getNodeDefinition(),
				actionKey, actionName, actionInfo, auditNote);
	}

	/**
	 * Shorthand that passes null for both the action key and the audit note, leaving only a name
	 * and a description.
	 */
	public AuditNoteContext(TaskExecutionContext context, String actionName, String actionInfo) {
		this(context, null, actionName, actionInfo, null);
	}

	public AuditNoteContext(EventExecutionContext context, String actionKey, String actionName,
			String actionInfo, String auditNote) {
		// The event source is stored as the task, so records built from events still point at a
		// task instance.
		this.taskInstance = context.getEventSource();
		this.processInstance = context.getProcessInstance();
		initAuditInfo(context, context.getNodeDefinition(),
				actionKey, actionName, actionInfo, auditNote);
	}

	public AuditNoteContext(EventExecutionContext context, String actionKey, String actionName,
			String actionInfo, String auditNote, String extNote) {
		this.taskInstance = context.getEventSource();
		this.processInstance = context.getProcessInstance();
		initAuditInfo(context, context.getNodeDefinition(),
				actionKey, actionName, actionInfo, auditNote, extNote);
	}

	public AuditNoteContext(EventExecutionContext context, String actionName, String actionInfo) {
		// Same shorthand as the task variant: the action key and the audit note are both null.
		this(context, null, actionName, actionInfo, null);
	}

	/**
	 * Common initializer for all constructors. The notify type is copied from the context only
	 * here, so it reflects the context at construction time, while setNotifyType can still
	 * override it.
	 */
	private void initAuditInfo(AbstractExecutionContext<?> context, NodeDefinition nodeDefinition,
							   String actionKey, String actionName, String actionInfo,
							   String auditNote) {
		this.context = context;
		this.execution = context.getExecution();
		this.nodeDefinition = nodeDefinition;
		this.actionKey = actionKey;
		this.actionName = actionName;
		this.actionInfo = actionInfo;
		this.auditNote = auditNote;
		this.notifyType = context.getNotifyType();
	}

	/**
	 * Runs the base initializer first and then stores the extra note, so extNote stays null when
	 * null is passed.
	 */
	private void initAuditInfo(AbstractExecutionContext<?> context, NodeDefinition nodeDefinition,
							   String actionKey, String actionName, String actionInfo,
							   String auditNote, String extNote) {
		initAuditInfo(context, nodeDefinition, actionKey,
				actionName, actionInfo, auditNote);
		setExtNote(extNote);
	}

	public AbstractExecutionContext<?> getContext() {
		return context;
	}

	public ProcessInstance getProcessInstance() {
		return processInstance;
	}

	public TaskInstance getTaskInstance() {
		return taskInstance;
	}

	public Execution getExecution() {
		return execution;
	}

	public NodeDefinition getNodeDefinition() {
		return nodeDefinition;
	}

	public void setNodeDefinition(NodeDefinition nodeDefinition) {
		this.nodeDefinition = nodeDefinition;
	}

	public String getActionKey() {
		return actionKey;
	}

	public void setActionKey(String actionKey) {
		this.actionKey = actionKey;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getActionInfo() {
		return actionInfo;
	}

	public void setActionInfo(String actionInfo) {
		this.actionInfo = actionInfo;
	}

	public String getAuditNote() {
		return auditNote;
	}

	public void setAuditNote(String auditNote) {
		this.auditNote = auditNote;
	}

	public JSONObject getOperationParameter() {
		return operationParameter;
	}

	public void setOperationParameter(JSONObject operationParameter) {
		this.operationParameter = operationParameter;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public SysOrgElement getHandler() {
		return handler;
	}

	public void setHandler(SysOrgElement handler) {
		this.handler = handler;
	}

	/**
	 * Creating the set on first access lets callers add readers straight into the returned set.
	 * After setReaders(null), the next call starts again with a new empty set.
	 */
	public Set<SysOrgElement> getReaders() {
		if(readers==null) {
			readers=new HashSet<SysOrgElement>();
		}
		return readers;
	}

	public void setReaders(Set<SysOrgElement> readers) {
		this.readers = readers;
	}

	public String getPrivateGroup() {
		return privateGroup;
	}

	/**
	 * The DEFAULT_GROUP value applies only at construction; passing null here leaves the group
	 * null.
	 */
	public void setPrivateGroup(String privateGroup) {
		this.privateGroup = privateGroup;
	}

	public String getExtNote() {
		return extNote;
	}

	public void setExtNote(String extNote) {
		this.extNote = extNote;
	}

	public String getPrivateOpinionIds() {
		return privateOpinionIds;
	}

	public void setPrivateOpinionIds(String privateOpinionIds) {
		this.privateOpinionIds = privateOpinionIds;
	}

    public String getExtInfo() {
        return this.extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
