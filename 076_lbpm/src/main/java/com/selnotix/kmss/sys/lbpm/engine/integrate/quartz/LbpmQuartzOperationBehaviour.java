/*
 * Runs the "lbpmQuartzOperation" operation type. It parses the JSON parameter string and then
 * either finds an event by id among the current node's event definitions or takes a listener id.
 * For either one it subscribes a listener and fires an LbpmQuartzOperationEvent on the task
 * execution context. The result reports completion if the execution has ended after firing, and an
 * empty result otherwise; checkData performs no checks.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.quartz;

import com.selnotix.kmss.sys.lbpm.engine.builder.EventDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventListenerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractOperationBehaviour;

import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class LbpmQuartzOperationBehaviour extends AbstractOperationBehaviour {

    public static final String OPERATIONTYPE = "lbpmQuartzOperation";

    private static final Logger logger = LoggerFactory.getLogger(LbpmQuartzOperationBehaviour.class);

    /**
     * Called after the event has fired, so a listener that ends the execution makes this return
     * COMPLETEDESULT.
     */
    @Override
    protected ExecuteResult getExecuteResult(TaskExecutionContext taskExecutionContext,
    		OperationParameters parameters) {
        if (taskExecutionContext.getExecution().isEnded()) {
            return ExecuteResult.COMPLETEDESULT;
        } else {
            return ExecuteResult.EMPTYRESULT;
        }
    }

    @Override
    public void checkData(OperationCheckerParameters operationParameter, OperationParameters operationParameters)
            throws OperationCheckFailureExcepiton {

    }

    /**
     *
     * parameter字段为约定值
     * 例：
     * {
     *     "eventId" : "e9bce22d-9c11-4a8d-8292-24d7c383f21d" //节点中的事件id
     * }
     * 或
     * {
     *     "listenerId" : "8aa4125a9c38c4c88"
     * }
     *
     */
    @Override
    public ExecuteResult execute(TaskExecutionContext taskExecutionContext, OperationParameters parameters)
            throws Exception {
        // A null or empty parameter fails here with IllegalArgumentException, before any JSON
        // parsing.
        Assert.hasLength(parameters.getParameter());
        logger.debug("执行操作：" + parameters.getOperationType() + ", 操作参数：" + parameters.getParameter());
        JSONObject json = JSONObject.fromObject(parameters.getParameter());
        // The eventId key takes precedence: if both keys are present, listenerId is ignored.
        Object eventId = json.get(ProcessQuartzService.EVENT_ID);
        if (eventId != null) {
            List<EventDefinition> list = taskExecutionContext.getNodeDefinition().getEvents();
            // Compares the raw JSON value with each definition id, so the value must be a string
            // equal to the id. Only the first match is subscribed and fired. If nothing matches,
            // nothing fires, but a result is still returned.
            for (EventDefinition e : list) {
                if (eventId.equals(e.getId())) {
                    // The listener is subscribed before the event is fired, so it is registered by
                    // the time the event is dispatched.
                    taskExecutionContext.subscribe(new EventListenerParameters(e));
                    taskExecutionContext.fire(new LbpmQuartzOperationEvent(e));
                    break;
                }
            }
        } else {
            // 专门处理listenerId逻辑
            String listenerId = json.getString(ProcessQuartzService.LISTENER_ID);
            // json.getString throws JSONException when the listenerId key is absent, so a
            // parameter with neither key fails at this point.
            taskExecutionContext.subscribe(new EventListenerParameters(listenerId));
            taskExecutionContext.fire(new LbpmQuartzOperationEvent(listenerId));
        }
        return getExecuteResult(taskExecutionContext, parameters);
    }


}
