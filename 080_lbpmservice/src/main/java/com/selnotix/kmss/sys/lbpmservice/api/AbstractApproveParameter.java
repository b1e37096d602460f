/*
 * Holds the context of one workflow operation (a workitem, or a node instance when no workitem is
 * given) with the operation type resolved for it and optional typed data, and leaves the JSON form
 * to subclasses. Both constructors look up the operation type by the process's model name, so the
 * holder must already lead to a process. The current task and the process come from the workitem
 * when one is present, otherwise from the node instance. setData checks the data against the class
 * the operation type declares before storing it.
 */
package com.selnotix.kmss.sys.lbpmservice.api;

import com.selnotix.kmss.sys.lbpm.engine.api.NodeInstanceHolder;
import com.selnotix.kmss.sys.lbpm.engine.api.WorkitemHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationData;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.pvm.builder.Task;
import com.selnotix.kmss.sys.lbpmservice.exception.IllegalOperationDataTypeException;

import net.sf.json.JSONObject;

public abstract class AbstractApproveParameter {

	private final WorkitemHolder workitemHolder;

	private final NodeInstanceHolder nodeInstanceHolder;

	protected final OperationType opType;

	private OperationData data;

	public AbstractApproveParameter(WorkitemHolder workitemHolder, String operationType) {
		this.workitemHolder = workitemHolder;
		// The node instance is taken from the workitem, so both fields are set in this mode.
		this.nodeInstanceHolder = workitemHolder.getNodeInstanceInfo();
		this.opType = OperationTypeManager.getInstance().getType(operationType, getProcess().getFdModelName());
	}

	public AbstractApproveParameter(NodeInstanceHolder nodeInstanceHolder, String operationType) {
		this.nodeInstanceHolder = nodeInstanceHolder;
		// A null workitem marks node-instance mode, and getProcess and getCurrentTask branch on
		// it.
		this.workitemHolder = null;
		// getProcess reads the holder fields, so they must be assigned before this lookup.
		this.opType = OperationTypeManager.getInstance().getType(operationType, getProcess().getFdModelName());
	}

	private ProcessInstance getProcess() {
		if (workitemHolder == null) {
			return nodeInstanceHolder.getNodeInstance().getFdProcess();
		}
		return workitemHolder.getWorkitem().getFdProcess();
	}

	protected Task getCurrentTask() {
		return workitemHolder == null ? nodeInstanceHolder.getNodeInstance() : workitemHolder.getWorkitem();
	}

	public OperationData getData() {
		return data;
	}

	public void setData(OperationData data) {
		Class<? extends OperationData> dataClazz = opType.getApproveDataClass();
		if (dataClazz == null) {
			throw new IllegalOperationDataTypeException("操作（" + opType.getType() + "）在扩展点没配置相应的操作数据类，故不能设置操作数据。");
		} else if (!dataClazz.isAssignableFrom(data.getClass())) {
			throw new IllegalOperationDataTypeException(
					"操作（" + opType.getType() + "）在扩展点配置的操作数据类型为" + dataClazz.getName() + "，而设置的操作类型是" + data.getClass().getName() + "与之无继承关系，故不能设置操作数据。");
		}
		this.data = data;
	}

	public abstract JSONObject transform();

}
