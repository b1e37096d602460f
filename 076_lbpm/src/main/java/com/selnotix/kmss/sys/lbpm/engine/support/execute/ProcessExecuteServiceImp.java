/*
 * Facade for running workflow process instances. start and restart delegate to a
 * ProcessInstanceStarter, and execute and systemExecute delegate to a ProcessInstanceExecutor;
 * both helpers are created in afterPropertiesSet from the injected services, so every setter must
 * run first. doExecute wraps the executor; on a RuntimeException, handleException turns it into an
 * exception carrying an ExceptionNotifyContext with node name and main model, publishes
 * Event_ProcessException, and the exception is rethrown. load builds a ProcessInstanceInfo and,
 * inside an HTTP request, caches it per instance id. delete removes a process and its dependent
 * history rows unless it has child processes.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.ExecuteRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.exception.SubProcessConstraintException;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmExceptionNotify;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.ITaskProvider;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_ProcessException;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.StartParameters;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowBusinessExeption;
import com.selnotix.kmss.sys.lbpm.pvm.event.WorkflowEventException;
import com.selnotix.kmss.sys.lbpm.pvm.service.VirtualMachineService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProcessExecuteServiceImp implements InternalProcessExecuteService,
		InitializingBean, ApplicationContextAware {

	private static final Logger logger = LoggerFactory
			.getLogger(ProcessExecuteServiceImp.class);

	/**
	 * All persistence goes through accessManager: loading, flushing, the named-statement deletes
	 * and the instance delete.
	 */
	private AccessManager accessManager;

	private InternalProcessInfoLoader processInstanceInfoLoader;

	private VirtualMachineService virtualMachineService;

	private InternalProcessDefinitionService processDefinitionService;

	private IProcessQueueService processQueueService;

	private ApplicationContext applicationContext;

	/**
	 * The starter and executor stay null until afterPropertiesSet, so calling start or execute
	 * before that throws NullPointerException.
	 */
	private ProcessInstanceStarter processInstanceStarter;

	private ProcessInstanceExecutor processInstanceExecutor;

	@Override
	public LbpmProcess start(ProcessDefinition definition,
			StartParameters params) {
		return processInstanceStarter.start(definition, params);
	}

	@Override
	public LbpmProcess restart(ProcessDefinition definition,
			StartParameters params) {
		return processInstanceStarter.restart(definition, params);
	}

	@Override
	public void execute(OperationParameters operParameters,
			ExecuteParameters exeParameters, ExternalModel external) {
		// execute and systemExecute delegate unchanged; only doExecute adds exception conversion
		// in this class.
		processInstanceExecutor.execute(operParameters, exeParameters, external);
	}

	@Override
	public void systemExecute(OperationParameters operParameters,
			ExecuteParameters exeParameters) {
		processInstanceExecutor.systemExecute(operParameters, exeParameters);
	}

	@Override
	public void doExecute(OperationParameters operParameters,
			ExecuteParameters exeParameters, ExternalModel external) {
		// The process is loaded before the try so handleException can use it. If it is null, the
		// node and its name end up null and the label falls back to the taskType/taskId text.
		RuntimeException exception = null;
		LbpmProcess lbpmProcess = accessManager.get(LbpmProcess.class,
				exeParameters.getModelId());
		try {
			processInstanceExecutor.doExecute(operParameters, exeParameters, external);
			// Flushing inside the try sends persistence errors raised on flush through the same
			// exception handling.
			accessManager.flush();
		} catch (RuntimeException e) {
			exception = handleException(operParameters, exeParameters, lbpmProcess, e);
			throw exception;
		}

	}

	/**
	 * Logs the failed operation and wraps any exception that does not implement
	 * ILbpmExceptionNotify in an ExecuteRuntimeException. It then adds the document subject to the
	 * message parameters and publishes Event_ProcessException. The returned exception is either
	 * the wrapper or the original notify-capable one.
	 */
	private RuntimeException handleException(OperationParameters operParameters,
			ExecuteParameters exeParameters, LbpmProcess lbpmProcess, Throwable e) {
		RuntimeException exception;
		logger.error(
				new StringBuilder("@@lbpm 处理流程队列任务发生错误，流程实例Id：'")
						.append(operParameters.getFdProcessInstanceId())
						.append("'，任务Id：'").append(operParameters.getFdTaskId())
						.append("'，任务类型：'")
						.append(operParameters.getFdActivityType())
						.append("'，执行操作：'")
						.append(operParameters.getOperationType())
						.append("'，操作参数：").append(operParameters.getParameter())
						.toString(), e);

		if (!(e instanceof ILbpmExceptionNotify)) {
			String msgKey = "";
			// Business and event exceptions use the common error message; every other exception
			// uses the execute error message.
			if (e instanceof WorkflowBusinessExeption || e instanceof WorkflowEventException) {
				msgKey = "sys-lbpm-engine:lbpmProcess.notify.commonerror.exception";
			} else {
				msgKey = "sys-lbpm-engine:lbpmProcess.notify.executeerror.exception";
			}

			NodeInstance nodeInstance = getNodeInstance(operParameters.getFdTaskId(),
					operParameters.getFdActivityType(), lbpmProcess, exeParameters);
			String nodeName = getCurrentNodeName(lbpmProcess, nodeInstance);
			if(StringUtil.isNull(nodeName)) {
				// Fallback label used when no node name can be found; for example, activity type
				// "X" with task id "t1" gives "taskType=X, taskId=t1".
				nodeName = new StringBuilder("taskType=").append(operParameters.getFdActivityType())
						.append(", taskId=").append(operParameters.getFdTaskId())
						.toString();
			}
			
			NotifyMessageKey notifyMessageKey = new NotifyMessageKey(
					msgKey);
			notifyMessageKey.addReplaceParameter("nodeName", nodeName);

			ExceptionNotifyContext exceptionNotifyContext = new ExceptionNotifyContext(
					notifyMessageKey, lbpmProcess, exeParameters.getModel());

			exceptionNotifyContext.setTaskInstance(nodeInstance);

			// e is replaced by the wrapper so that the published event carries the same exception
			// that is rethrown.
			e = exception = new ExecuteRuntimeException(exceptionNotifyContext, (Exception) e);

		} else {
			exception = (RuntimeException) e;
		}

		ILbpmExceptionNotify exceptionNotify = (ILbpmExceptionNotify) exception;

		Map<String, NotifyTextHolder> replaceMap = exceptionNotify.getExceptionNotifyContext()
				.getNotifyMessageKey().getReplaceHolderMap();
		// The subject is added only when the map already has entries, has no docSubject entry and
		// a model is present; the model must implement IDocSubjectModel for the cast. The holder
		// keeps the current subject text, the placeholder "$mainModel.docSubject$" and the model
		// itself.
		if (replaceMap != null && !replaceMap.isEmpty()) {
			if (!replaceMap.containsKey("docSubject") && exeParameters.getModel() != null) {
				IDocSubjectModel mainModel = (IDocSubjectModel) exeParameters.getModel();
				replaceMap.put("docSubject",
						new NotifyTextHolder(mainModel.getDocSubject(),
								"$" + "mainModel" + "." + "docSubject" + "$",
								new Object[] { mainModel }));
			}
		}

		// A failing listener is logged and ignored, so the caller still receives the workflow
		// exception.
		try {
			applicationContext.publishEvent(new Event_ProcessException(lbpmProcess, (Exception)e));
		} catch (Exception ex) {
			logger.error("发布流程异常事件失败", ex);
		}

		return exception;
	}

	/**
	 * Prefers the fact node id and name held in temp data; an id "N2" with name "Review" gives
	 * "N2.Review". Otherwise it joins the fact node id with the resource string for the node type
	 * message key. Any error, including a null process or a message key without text, yields null.
	 */
	private String getCurrentNodeName(LbpmProcess process, NodeInstance nodeInstance) {
		try {
			String nodeName = null;
			String fdFactId = (String) process.getTempData().get("currentFactNodeId");
			String fdFactName = (String) process.getTempData().get("currentFactNodeName");
			if (StringUtil.isNotNull(fdFactId) && StringUtil.isNotNull(fdFactName)) {
				nodeName = fdFactId + "." + fdFactName;
			}
			if (!StringUtil.isNull(nodeName)) {
				return nodeName;
			}
			if (nodeInstance == null) {
				return null;
			}
			NodeType nodeType = NodeTypeManager.getInstance().getType(
					nodeInstance.getFdActivityType(),
					nodeInstance.getFdProcess().getFdModelName());
			String typeName = ResourceUtil.getString(nodeType.getMessageKey());
			return typeName == null ? null : nodeInstance.getFdFactNodeId() + "." + typeName;
		} catch (Exception e) {
			logger.debug("", e);
		}
		return null;
	}

	/**
	 * Resolves the task type for the process's model name, asks its provider for the task with the
	 * given id and returns that task's node. Any failure, such as a null process, an unknown type
	 * or a task not found, is logged at debug level and yields null.
	 */
	private NodeInstance getNodeInstance(String taskId, String taskType, LbpmProcess lbpmProcess,
			ExecuteParameters exeParameters) {
		try {
			TaskType task = TaskTypeManager.getInstance().getType(taskType,lbpmProcess.getFdModelName());
			ITaskProvider provider = task.getTaskProvider();
			ExecutionParameters exeParams = new ExecutionParameters(exeParameters, lbpmProcess, accessManager);
			TaskInstance taskInstance = provider.getTask(taskId, taskType, exeParams);
			return taskInstance.getFdNode();
		} catch (Exception e) {
			logger.debug("", e);
		}
		return null;
	}

	@Override
	public ProcessInstanceInfo load(String instanceId) {
		return load(accessManager.get(LbpmProcess.class, instanceId, true));
	}

	@Override
	public ProcessInstanceInfo load(ProcessInstance instance) {
		if (instance == null) {
			return null;
		}
		// Inside an HTTP request, results are cached as a request attribute keyed
		// "ProcessExecuteServiceImp.load." plus the instance id, so repeated loads of one instance
		// within a request return the same object. Outside a request, a new object is built on
		// every call.
		HttpServletRequest request = Plugin.currentRequest();
		if (request != null) {
			// 从request中取
			ProcessInstanceInfo processInstanceInfo = (ProcessInstanceInfo) request
					.getAttribute(new StringBuilder(
							"ProcessExecuteServiceImp.load.")
							.append(instance.getFdId()).toString());
			if (processInstanceInfo != null) {
				return processInstanceInfo;
			}
			ProcessDefinitionInfo definitionInfo = processDefinitionService
					.getDefinitionByInstance(instance);
			// When the definition is found, it is stored in the process's temp data; the instance
			// must be an LbpmProcess both for this and for the constructor below.
			if (definitionInfo.getDefinition() != null) {
				LbpmProcess p = (LbpmProcess) instance;
				TempDataAccess.setDefinition(p, definitionInfo.getDefinition());
			}
			processInstanceInfo = new ProcessInstanceInfo(
					this.processInstanceInfoLoader, (LbpmProcess) instance,
					this.accessManager, definitionInfo);
			request.setAttribute(new StringBuilder(
					"ProcessExecuteServiceImp.load.").append(instance.getFdId())
					.toString(), processInstanceInfo);
			return processInstanceInfo;
		} else {
			ProcessDefinitionInfo definitionInfo = processDefinitionService
					.getDefinitionByInstance(instance);
			if (definitionInfo.getDefinition() != null) {
				LbpmProcess p = (LbpmProcess) instance;
				TempDataAccess.setDefinition(p, definitionInfo.getDefinition());
			}
			return new ProcessInstanceInfo(this.processInstanceInfoLoader,
					(LbpmProcess) instance, this.accessManager, definitionInfo);
		}
	}

	@Override
	public void delete(String processInstanceId) {
		LbpmProcess process = accessManager.get(LbpmProcess.class,
				processInstanceId, true);
		if (process == null) {
			return;
		}
		if (process.getFdChildren().size() > 0) {
			throw new SubProcessConstraintException();
		}

		// Published before any row is removed, so listeners still see the full process. Workitem
		// history, node history, follow and workitem data rows are then deleted by process id
		// before the process itself.
		applicationContext.publishEvent(new Event_BeforeProcessDelete(process));

		this.accessManager.execute("LbpmHistoryWorkitem.deleteByProcessId",
				process.getFdId());
		this.accessManager.execute("LbpmHistoryNode.deleteByProcessId", process
				.getFdId());
		this.accessManager.execute("LbpmFollow.deleteByProcessId", process
				.getFdId());
		this.accessManager.execute(
				"LbpmWorkitemData.deleteByProcessId", process
						.getFdId());

		// 删除流程实例
		this.accessManager.delete(process);
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessInstanceInfoLoader(
			InternalProcessInfoLoader processInstanceInfoLoader) {
		this.processInstanceInfoLoader = processInstanceInfoLoader;
	}

	public void setVirtualMachineService(
			VirtualMachineService virtualMachineService) {
		this.virtualMachineService = virtualMachineService;
	}

	public void setProcessDefinitionService(
			InternalProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

	public void setProcessQueueService(
			IProcessQueueService processQueueService) {
		this.processQueueService = processQueueService;
	}

	/**
	 * Builds the helpers once the setters have run, and the starter also receives this service.
	 * LbpmFunction is handed the info loader through a static setter.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		this.processInstanceStarter = new ProcessInstanceStarter(this,
				virtualMachineService, accessManager, processDefinitionService);
		this.processInstanceExecutor = new ProcessInstanceExecutor(
				virtualMachineService, accessManager, processQueueService);
		LbpmFunction.setProcessExecuteService(processInstanceInfoLoader);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}

}
