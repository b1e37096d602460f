/*
 * Translates workflow engine events into this module's own Spring events and republishes them
 * through the stored application context. Spring events for a finished or discarded process become
 * finish or discard events that carry a SysWfNode wrapper of the node instance. The finish event
 * also carries a numeric operation code from convertOperType. The engine-side handleEvent reacts
 * only when the main model is being sent back to the drafter node: it sets that status on the
 * model and publishes a refuse event. Every path publishes through applicationContext, so
 * setApplicationContext must run before any event arrives.
 */
package com.selnotix.kmss.sys.workflow.base.service.spring;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.ProcessDiscardEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.ProcessFinishedEvent;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowRefuse;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class PublishSysWfEventService
		implements ApplicationListener,
		ApplicationContextAware, IEventListener {
	/**
	 * Set once by Spring and shared by both event paths as the publisher.
	 */
	private ApplicationContext applicationContext;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Other application events fall through both branches and are ignored.
		if (event instanceof ProcessFinishedEvent) {
            ProcessFinishedEvent eventToUse = (ProcessFinishedEvent) event;
            applicationContext.publishEvent(new Event_SysFlowFinish(event.getSource(),
                    new SysWfNode(eventToUse.getNodeInstance()), convertOperType(eventToUse.getOperationType())));
        } else if (event instanceof ProcessDiscardEvent) {
            ProcessDiscardEvent eventToUse = (ProcessDiscardEvent) event;
            applicationContext.publishEvent(new Event_SysFlowDiscard(event.getSource(),
                    new SysWfNode(eventToUse.getNodeInstance())));
        }
	}

	@Override
	public void handleEvent(EventExecutionContext execution,
			String parameter) throws Exception {
		// 退回草稿
		String docStatus = execution.getExecuteParameters()
				.getExpectMainModelStatus();
		// Only the expected main-model status "11" continues; any other value, including null,
		// returns without publishing.
		if (!"11".equals(docStatus)) {
            return;
        }
		// Looks up the task type by the node's activity type and the process's model name; an
		// unregistered pair yields null and ends here.
		TaskType taskType = TaskTypeManager.getInstance().getType(
				execution.getNodeInstance().getFdActivityType(),
				execution.getProcessInstance().getFdModelName());

		if (taskType == null) {
            return;
        }

		// Continues only when the task type's unique mark is "draftNodeDesc".
		if (!"draftNodeDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
			return;
		}

		// Models without a status field still get the refuse event; only the status update is
		// skipped.
		if (execution.getMainModel() instanceof IDocStatusModel) {
			IDocStatusModel docStatusMain = (IDocStatusModel) execution
					.getMainModel();
			docStatusMain.setDocStatus("11");
		}
		// Unlike the Spring path, the source here is the main model rather than an engine event
		// source.
		applicationContext.publishEvent(new Event_SysFlowRefuse(
                execution.getMainModel(), new SysWfNode(execution.getNodeInstance())));
	}

	/**
	 * Maps an operation type string to a numeric code: handler actions give 1xx, drafter actions
	 * 2xx and admin actions 3xx, and unknown strings give 0. The numbers do not follow the order
	 * of the checks; for example, "handler_abandon" gives 105 while "handler_returnCommunicate"
	 * gives 107. operationType must be non-null, because getType is called on it.
	 */
	private int convertOperType(OperationType operationType) {
		if ("handler_pass".equals(operationType.getType())) {
            return 101;
        }
		if ("handler_refuse".equals(operationType.getType())) {
            return 102;
        }
		if ("handler_commission".equals(operationType.getType())) {
            return 103;
        }
		if ("handler_communicate".equals(operationType.getType())) {
            return 104;
        }
		if ("handler_returnCommunicate".equals(operationType.getType())) {
            return 107;
        }
		if ("handler_cancelCommunicate".equals(operationType.getType())) {
            return 108;
        }
		if ("handler_abandon".equals(operationType.getType())) {
            return 105;
        }
		if ("handler_sign".equals(operationType.getType())) {
            return 106;
        }
		if ("drafter_submit".equals(operationType.getType())) {
            return 201;
        }
		if ("drafter_press".equals(operationType.getType())) {
            return 202;
        }
		if ("drafter_return".equals(operationType.getType())) {
            return 203;
        }
		if ("drafter_abandon".equals(operationType.getType())) {
            return 204;
        }
		if ("admin_pass".equals(operationType.getType())) {
            return 301;
        }
		if ("admin_jump".equals(operationType.getType())) {
            return 302;
        }
		if ("admin_abandon".equals(operationType.getType())) {
            return 303;
        }
		if ("admin_changeCurHandler".equals(operationType.getType())) {
            return 304;
        }
		if ("admin_modifyProcess".equals(operationType.getType())) {
            return 305;
        }
		if ("admin_recoverSubProcess".equals(operationType.getType())) {
            return 306;
        }
		if ("admin_endBranch".equals(operationType.getType())) {
            return 307;
        }
		return 0;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;

	}

}
