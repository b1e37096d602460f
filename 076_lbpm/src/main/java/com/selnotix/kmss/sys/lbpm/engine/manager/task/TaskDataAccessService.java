/*
 * Answers a JSON data request by choosing an ITaskDataAccess and returning its data. The request
 * names either a task type or a node type. A TaskDataContext built from the request and the
 * injected AccessManager is handed to the chosen data access, and an empty JSON object is returned
 * when a node type has none.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.task;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.util.StringUtil;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.style.StylerUtils;
import org.springframework.util.Assert;

public class TaskDataAccessService implements IJSONDataBean {
    private static final Logger logger = LoggerFactory.getLogger(TaskDataAccessService.class);
    private AccessManager accessManager;

    /**
     * Precedence: taskType wins over nodeType. When only nodeType is given and isSubTask is "1" or
     * "true", the node type's sub-task type supplies the data access instead of the node type
     * itself. Example: nodeType=X with isSubTask=true uses the task type named by X's
     * getSubTaskType().
     */
    @Override
    public JSON getDataJSON(RequestContext requestInfo) throws Exception {
        String nodeType = requestInfo.getParameter("nodeType");
        String taskType = requestInfo.getParameter("taskType");
        TaskDataContext context = new TaskDataContext(requestInfo, accessManager);
        if (logger.isDebugEnabled()) {
            logger.debug("nodeType：" + nodeType + ", taskType：" + taskType + ", modelName："
                    + context.getModelName());
            logger.debug("params：" + context.getParams());
        }

        ITaskDataAccess nodeDataAccess = null;
        if (StringUtil.isNotNull(taskType)) {
            TaskType task = TaskTypeManager.getInstance()
                    .getType(taskType, context.getModelName());
            nodeDataAccess = task.getTaskDataAccess();
            // A task type without data access fails through Assert, which throws
            // IllegalArgumentException, rather than returning empty data.
            Assert.notNull(nodeDataAccess,
                    "任务类型[" + taskType + "]不存在任务数据访问服务");
        } else if (StringUtil.isNotNull(nodeType)) {
            NodeType node = NodeTypeManager.getInstance()
                    .getType(nodeType, context.getModelName());
            String isSubTask = requestInfo.getParameter("isSubTask");
            if ("1".equals(isSubTask) || "true".equals(isSubTask)) {
                TaskType subTaskType = TaskTypeManager.getInstance().getType(node.getSubTaskType(),
                        context.getModelName());
                nodeDataAccess = subTaskType.getTaskDataAccess();
                Assert.notNull(nodeDataAccess,
                        "节点类型[" + nodeType + "]的子任务类型["
                                + node.getSubTaskType() + "]不存在任务数据访问服务");
            } else {
                nodeDataAccess = node.getTaskDataAccess();
                // Unlike the task-type branches, a node type without data access is not an error;
                // it is only logged, and an empty object is returned below.
                if (nodeDataAccess == null) {
                    logger.debug("节点类型[" + nodeType + "]不存在任务数据访问服务");
                }
            }
        } else {
            // Reached when neither parameter passes StringUtil.isNotNull.
            throw new WorkflowRuntimeException("节点类型或者任务类型参数不足");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("请求参数为：" + StylerUtils.style(context.getParams()));
        }
        JSON result = nodeDataAccess != null ? nodeDataAccess.getData(context)
                : new JSONObject();
        if (logger.isDebugEnabled()) {
            logger.debug("返回参数为：" + result.toString());
        }
        return result;
    }

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

}
