/*
 * Rebuilds communicate tasks from the JSON that CommunicateTaskBehaviour.updateTask stores on the
 * process instance under the task id. Tasks can only be read through it, never created. The
 * injected AccessManager loads the parent workitem and the temp org that the JSON points to.
 */
package com.selnotix.kmss.sys.lbpmservice.node.communicate;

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

/**
 * <p>Title: CommunicateTaskProvider</p>
 * <p>Description: 会签任务持久化服务</p>
 */
public class CommunicateTaskProvider implements ITaskProvider {

    private AccessManager accessManager;

    public TaskInstance createTask(NodeDefinition activity, ExecutionParameters parameters) {
        // This always throws, because communicate tasks are only created by
        // CommunicateTaskBehaviour from a parent workitem.
        throw new IllegalCallException("工作项任务持久化服务不能使用该方法创建");
    }

    @Override
    public TaskInstance getTask(String taskId, String activityType,
            ExecutionParameters parameters) {
        // The stored JSON string is looked up on the process instance, with the task id as the
        // key.
        String commObject = parameters.getProcessParameters().getInstanceParamValue(parameters.getProcessInstance(), taskId);
        return getCommTask(taskId, commObject, parameters.getProcessInstance());
    }

    private CommunicateTask getCommTask(String fdTaskId, String commObject,
            LbpmProcess process) {
        CommunicateTask task = new CommunicateTask();
        JSONObject json = JSONObject.fromObject(commObject);
        task.setFdId(fdTaskId);
        String fdParentId = json.getString("fdParentId");
        // The parent workitem is loaded by its stored id, and the task's node is taken from that
        // parent.
        LbpmWorkitem fdParent = accessManager.get(LbpmWorkitem.class, fdParentId);
        // The activity type is fixed to "communicateTask" rather than read from the stored
        // fdActivityType.
        task.setFdActivityType("communicateTask");
        task.setFdNode(fdParent.getFdNode());
        task.setFdParent(fdParent);
        task.setFdProcess(process);
        task.setFdStatus(json.getString("fdStatus"));
        // fdCommOrgId is a temp org id, and the org is resolved through LbpmTempOrg. It is null
        // when no such row exists.
        task.setFdCommOrg(this.getCommuicater(json.getString("fdCommOrgId")));
        task.setFdIsCommOpt(json.getString("isMutiCommunicate"));
        return task;
    }

    private SysOrgElement getCommuicater(String commOrgId) {
        LbpmTempOrg tempOrg = accessManager.get(LbpmTempOrg.class, commOrgId);
        return tempOrg != null ? tempOrg.getFdOrg() : null;
    }

    /**
     * The AccessManager is set by setter injection and must be in place before getTask is called.
     */
    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }
}
