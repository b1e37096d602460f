/*
 * Listens for engine events after a workflow node is handled and republishes each one as a Spring
 * application event. For each event, handleEvent takes the process instance, node, node definition
 * and task from the execution context. It wraps them in an anonymous ISysWfProcessForm, maps the
 * event class to a numeric operation code, and publishes an AfterDoingWfNode through the
 * ApplicationContext. Both the ApplicationContext and the ProcessExecuteService are supplied
 * through setters and must be set before the first event arrives.
 */
package com.selnotix.kmss.sys.workflow.engine;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.event.EngineEvent;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.AdminAbandonOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.AdminNodeResumeOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.AdminNodeSuspendOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.LbpmAdminChangeCurHandlerEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.LbpmAdminJumpEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.LbpmAdminModifyProcessEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.LbpmAdminPassEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.ProcessResumeOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.admin.ProcessSuspendOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.communicate.LbpmHandlerCancelCommunicateEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.communicate.LbpmHandlerCommunicateEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.communicate.LbpmHandlerReturnCommunicateEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.DrafterSubmitEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.LbpmDrafterAbandonEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.LbpmDrafterPressEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.LbpmDrafterReturnEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.HandlerPassOperationEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.LbpmHandlerAbandonEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.LbpmHandlerCommissionEvent;
import com.selnotix.kmss.sys.lbpmservice.operation.handler.LbpmHandlerRefuseEvent;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.InternalLbpmProcessForm;
import com.selnotix.kmss.sys.workflow.engine.interfaces.ISysWfProcessForm;
import com.selnotix.kmss.sys.workflow.engine.spi.model.SysWfNode;
import com.selnotix.kmss.sys.workflow.interfaces.AfterDoingWfNode;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 工作流处理后事件
 * 
 */
public class SysWfAfterDoingWfNodeListener
		implements IEventListener, ApplicationContextAware {
	/**
	 * Receives the Spring context through setApplicationContext, and handleEvent publishes every
	 * AfterDoingWfNode through it.
	 */
	private ApplicationContext applicationContext;

	/**
	 * Supplied by its setter and used only to load the process instance info for the current
	 * execution.
	 */
	private ProcessExecuteService processExecuteService;

	/**
	 * The values captured below are final so that the anonymous form can still read them when a
	 * listener calls its getters after this method has built the event.
	 */
	@Override
	public void handleEvent(EventExecutionContext execution,
			String parameter) throws Exception {
		final EngineEvent engineEvent = execution.getEvent();
		final ProcessInstanceInfo processInstanceInfo = processExecuteService
				.load(execution.getProcessInstance());
		final LbpmNode lbpmNode = execution.getNodeInstance();
		final NodeDefinition nodeDefinition = execution.getNodeDefinition();
		final TaskInstance taskInstance = execution.getEventSource();
		// Each getter computes its result on every call from the captured objects rather than once
		// at construction. The six XML and work-item parameter getters throw
		// UnsupportedOperationException, so listeners of AfterDoingWfNode can use only the
		// remaining ones.
		ISysWfProcessForm sysWfProcessForm = new ISysWfProcessForm() {

			@Override
			public boolean getCanModifyMainDoc() {
				// Only manual node definitions carry the main-document edit flag, and any other
				// node definition reports false.
				if (nodeDefinition instanceof AbstractManualNode) {
					return ((AbstractManualNode) nodeDefinition)
							.isCanModifyMainDoc();
				}
				return false;
			}

			@Override
			public String getFdFlowContent() {
				return processInstanceInfo.getProcessDefinitionInfo()
						.getDetailDefinitionXml();
			}

			@Override
			public String getFdHandleNodeId() {
				return lbpmNode.getFdId();
			}

			@Override
			public String getFdHandleWorkItemId() {
				return taskInstance.getFdId();
			}

			@Override
			public String getPrivilegerFlag() {
				// Events classified as admin operations yield "1", and every other event yields
				// "0".
				return isAdminOperate(engineEvent) ? "1" : "0";
			}

			@Override
			public Map<String, String> getFdNodeAdditionalInfo() {
				// A new InternalLbpmProcessForm is built on each call to derive the node
				// additional info from the loaded process instance.
				InternalLbpmProcessForm internalForm = new InternalLbpmProcessForm(
						processInstanceInfo);
				return internalForm.getFdNodeAdditionalInfo();
			}

			@Override
			public String getFdTranProcessXML() {
				return processInstanceInfo.getTranProcessXML();
			}

			@Override
			public String getFdVersion() {
				// Reads the version object from the definition entity and converts it to a string.
				return processInstanceInfo.getProcessDefinitionInfo()
						.getDefinitionEntity().getFdVersion().toString();
			}

			@Override
			public String getFdRelationWorkitemXML() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String getFdAuthorityInfoXML() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String getFdDrafterInfoXML() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String getFdNodeInfoXML() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String getFdProcessorInfoXML() {
				throw new UnsupportedOperationException();
			}

			@Override
			public String getFdWorkItemParameter() {
				throw new UnsupportedOperationException();
			}

		};
		// The operation code is computed here, before publishing, from the event class and, for
		// handler pass events, the task instance.
		AfterDoingWfNode afterDoingWfNode = new AfterDoingWfNode(
				execution.getMainModel(), new SysWfNode(lbpmNode),
				sysWfProcessForm, convertOprType(engineEvent, taskInstance));
		// Delivery to listeners goes through Spring's event multicaster, which runs listeners
		// synchronously on this thread by default.
		applicationContext.publishEvent(afterDoingWfNode);
	}

	/**
	 * Nine admin event classes count as admin operations. They include node and process suspend
	 * and resume, which convertOprType does not map and so reports as 0.
	 */
	private boolean isAdminOperate(EngineEvent engineEvent) {
		if (engineEvent instanceof LbpmAdminPassEvent
				|| engineEvent instanceof LbpmAdminJumpEvent
				|| engineEvent instanceof AdminAbandonOperationEvent
				|| engineEvent instanceof LbpmAdminChangeCurHandlerEvent
				|| engineEvent instanceof LbpmAdminModifyProcessEvent
				|| engineEvent instanceof AdminNodeSuspendOperationEvent
				|| engineEvent instanceof AdminNodeResumeOperationEvent
				|| engineEvent instanceof ProcessSuspendOperationEvent
				|| engineEvent instanceof ProcessResumeOperationEvent) {
			return true;
		}
		return false;
	}

	/**
	 * Maps the event class to an operation code through an ordered instanceof chain in which the
	 * first match wins. Handler actions use 101 to 108, drafter actions 201 to 204, admin actions
	 * 301 to 305, and any other event returns 0.
	 */
	private int convertOprType(EngineEvent engineEvent,
			TaskInstance taskInstance) {
		// A handler pass is split by task type, looked up from the task's activity type and its
		// process's model name. An activity whose task description unique mark is signWorkitemDesc
		// yields 106, and any other yields 101.
		if (engineEvent instanceof HandlerPassOperationEvent) {
			TaskType taskType = TaskTypeManager.getInstance()
					.getType(taskInstance.getFdActivityType(), taskInstance
							.getFdProcess().getFdModelName());
			// Putting the literal first means a null unique mark compares as not equal instead of
			// throwing.
			if ("signWorkitemDesc".equals(taskType.getTaskDesc().getUniqueMark())) {
				return 106;
			}
			return 101;
		} else if (engineEvent instanceof LbpmHandlerRefuseEvent) {
			return 102;
		} else if (engineEvent instanceof LbpmHandlerCommissionEvent) {
			return 103;
		} else if (engineEvent instanceof LbpmHandlerCommunicateEvent) {
			return 104;
		} else if (engineEvent instanceof LbpmHandlerReturnCommunicateEvent) {
			return 107;
		} else if (engineEvent instanceof LbpmHandlerCancelCommunicateEvent) {
			return 108;
		} else if (engineEvent instanceof LbpmHandlerAbandonEvent) {
			return 105;
		} else if (engineEvent instanceof DrafterSubmitEvent) {
			return 201;
		} else if (engineEvent instanceof LbpmDrafterPressEvent) {
			return 202;
		} else if (engineEvent instanceof LbpmDrafterReturnEvent) {
			return 203;
		} else if (engineEvent instanceof LbpmDrafterAbandonEvent) {
			return 204;
		} else if (engineEvent instanceof LbpmAdminPassEvent) {
			return 301;
		} else if (engineEvent instanceof LbpmAdminJumpEvent) {
			return 302;
		} else if (engineEvent instanceof AdminAbandonOperationEvent) {
			return 303;

		} else if (engineEvent instanceof LbpmAdminChangeCurHandlerEvent) {
			return 304;
		} else if (engineEvent instanceof LbpmAdminModifyProcessEvent) {
			return 305;
		}

		// Unlisted events, including admin node or process suspend and resume, fall through to 0.
		return 0;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

	/**
	 * Must be set before handleEvent runs, because it is dereferenced unconditionally at the start
	 * of that method.
	 */
	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

}
