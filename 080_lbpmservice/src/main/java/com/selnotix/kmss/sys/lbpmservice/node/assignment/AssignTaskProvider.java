/*
 * Rebuilds assignment tasks for the engine from a stored process parameter instead of creating
 * them. The parameter value for the task id is parsed as JSON and mapped onto a new AssignTask.
 * The node comes from the parent workitem and the assigner from a temporary org record. Both are
 * loaded through the injected access manager, which must be set before getTask is called.
 */
package com.selnotix.kmss.sys.lbpmservice.node.assignment;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.IllegalCallException;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import net.sf.json.JSONObject;

public class AssignTaskProvider implements ITaskProvider {

	private AccessManager accessManager;

	public TaskInstance createTask(NodeDefinition activity,
                                   ExecutionParameters parameters) {
		// Creating assign tasks through this provider is not supported and always throws.
		throw new IllegalCallException("工作项任务持久化服务不能使用该方法创建");
	}

	@Override
	public TaskInstance getTask(String taskId, String activityType,
                                ExecutionParameters parameters) {
		String assignObject = parameters.getProcessParameters()
				.getInstanceParamValue(parameters.getProcessInstance(), taskId);
		return getAssignTask(taskId, assignObject,
				parameters.getProcessInstance());
	}

	private AssignTask getAssignTask(String fdTaskId, String commObject,
                                     LbpmProcess process) {
		AssignTask task = new AssignTask();
		JSONObject json = JSONObject.fromObject(commObject);
		task.setFdId(fdTaskId);
		// fdParentId, fdStatus and fdAssignerId are required keys, and getString throws when one
		// is missing.
		String fdParentId = json.getString("fdParentId");
		LbpmWorkitem fdParent = accessManager
				.get(LbpmWorkitem.class, fdParentId);
		task.setFdActivityType("assignTask");
		task.setFdNode(fdParent.getFdNode());
		task.setFdParent(fdParent);
		task.setFdProcess(process);
		task.setFdStatus(json.getString("fdStatus"));
		task.setFdAssigner(getAssigner(json.getString("fdAssignerId")));
		// assignType defaults to 2 when the key is absent or cannot be read as an integer.
		task.setAssignType(json.optInt("assignType", 2));
		return task;
	}

	private SysOrgElement getAssigner(String assignerId) {
		LbpmTempOrg tempOrg = accessManager.get(LbpmTempOrg.class,
				assignerId);
		// A missing temp org record gives a null assigner rather than an error.
		return tempOrg != null ? tempOrg.getFdOrg() : null;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

}
