/*
 * Wraps one persisted process instance with views for the current user: its current nodes and
 * workitems, and whether the user handles, drafted, administers or has handled it. Role checks are
 * delegated to the loader. The handler checks first keep only workitems that hasExecution matches
 * to an execution with the same task id and activity type. When a request is bound, handler
 * results are cached as request attributes keyed by the instance id; otherwise they are cached in
 * fields for the life of this object.
 */
package com.selnotix.kmss.sys.lbpm.engine.service;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExecution;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.InternalProcessInfoLoader;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessInstanceInfo implements ProcessHolder {

	private static final Logger logger = LoggerFactory.getLogger(ProcessInstanceInfo.class);

	private final InternalProcessInfoLoader loader;

	private final LbpmProcess instance;

	private final ProcessParameters processParameters;

	private final ProcessDefinitionInfo definitionInfo;

	private final AccessManager accessManager;

	private List<NodeInstanceInfo> currentNodeInfos;

	public ProcessInstanceInfo(InternalProcessInfoLoader loader, LbpmProcess instance,
						   AccessManager accessManager, ProcessDefinitionInfo definitionInfo) {
		this.loader = loader;
		this.instance = instance;
		this.accessManager = accessManager;
		// The process parameters are built once here from the same access manager and instance.
		this.processParameters = new ProcessParameters(accessManager, instance);
		this.definitionInfo = definitionInfo;
	}

	@Override
	public ProcessInstance getProcessInstance() {
		return instance;
	}

	@Override
	public ProcessParameters getProcessParameters() {
		return processParameters;
	}

	public ProcessDefinitionInfo getProcessDefinitionInfo() {
		return definitionInfo;
	}

	public List<NodeInstance> getCurrentNodes() {
		// Returns a new copy on each call, so callers may change it without touching the
		// instance's node list.
		return new ArrayList<>(instance.getFdNodes());
	}

	public List<NodeInstanceInfo> getCurrentNodeInfos() {
		// Built on the first call only; later changes to the instance's nodes are not reflected,
		// and the same list object is returned each time.
		if (currentNodeInfos == null) {
			this.currentNodeInfos = new ArrayList<NodeInstanceInfo>();
			List<LbpmNode> nodes = instance.getFdNodes();
			for (LbpmNode node : nodes) {
				this.currentNodeInfos.add(new NodeInstanceInfo(loader, node, this));
			}
		}
		return currentNodeInfos;
	}

	public List<WorkitemInstance> getCurrentWorkitems() {
		List<WorkitemInstance> workitems = new ArrayList<>();
		for (LbpmWorkitem workitem : instance.getFdWorkitems()) {
			// Keeps only workitems that are backed by an execution of this process.
			if (hasExecution(workitem, this.instance)) {
				workitems.add(workitem);
			}
		}
		return workitems;
	}

	private Boolean handler = null;

	public boolean isHandler() {
		HttpServletRequest request = Plugin.currentRequest();
		// With a request, the request attribute is the cache, shared by every ProcessInstanceInfo
		// for the same instance id within that request; the handler field is only written here,
		// never read.
		if (request != null) {
			Boolean isHandlerTemp = (Boolean) request
					.getAttribute("ProcessInstanceInfo###" + instance.getFdId() + "##isHandler");
			if (isHandlerTemp == null) {
				isHandlerTemp = Boolean.FALSE;
				List<LbpmWorkitem> workitems = instance.getFdWorkitems();
				for (LbpmWorkitem workitem : workitems) {
					if (!hasExecution(workitem, this.instance)) {
						continue;
					}
					if (loader.isHandler(workitem)) {
						isHandlerTemp = Boolean.TRUE;
						break;
					}
				}
				request.setAttribute("ProcessInstanceInfo###" + instance.getFdId() + "##isHandler", isHandlerTemp);
				handler = isHandlerTemp;
			} else {
				handler = isHandlerTemp;
			}
			return handler;
		} else {
			// Without a request, the field keeps the result for the lifetime of this object.
			if (handler == null) {
				handler = Boolean.FALSE;
				List<LbpmWorkitem> workitems = instance.getFdWorkitems();
				for (LbpmWorkitem workitem : workitems) {
					if (!hasExecution(workitem, this.instance)) {
						continue;
					}
					if (loader.isHandler(workitem)) {
						handler = Boolean.TRUE;
						break;
					}
				}
			}
			return handler;
		}
	}

	private Boolean reviewHandler = null;

	public boolean isReviewHandler() {
		HttpServletRequest request = Plugin.currentRequest();
		if (request != null) {
			
			Boolean isReviewHandler = (Boolean) request
					.getAttribute("ProcessInstanceInfo###" + instance.getFdId() + "##isReviewHandler");
			if (isReviewHandler == null) {
				isReviewHandler = Boolean.FALSE;
				List<LbpmWorkitem> workitems = instance.getFdWorkitems();
				for (LbpmWorkitem workitem : workitems) {
					// Only top-level workitems (no parent) count for review handling; otherwise
					// the checks are the same as in isHandler.
					if (workitem.getFdParent() == null && hasExecution(workitem, this.instance)
							&& loader.isHandler(workitem)) {
						isReviewHandler = Boolean.TRUE;
						break;
					}
				}
				request.setAttribute("ProcessInstanceInfo###" + instance.getFdId() + "##isReviewHandler", isReviewHandler);
				reviewHandler = isReviewHandler;
			} else {
				reviewHandler = isReviewHandler;
			}
			return reviewHandler;
		} else {
			if (reviewHandler == null) {
				reviewHandler = Boolean.FALSE;
				List<LbpmWorkitem> workitems = instance.getFdWorkitems();
				for (LbpmWorkitem workitem : workitems) {
					if (workitem.getFdParent() != null || !hasExecution(workitem, this.instance)) {
						continue;
					}
					if (loader.isHandler(workitem)) {
						reviewHandler = Boolean.TRUE;
						break;
					}
				}
			}
			return reviewHandler;
		}
	}

	/**
	 * A task matches only when one execution has both its id and its activity type; the result is
	 * false when the process has no executions.
	 */
	boolean hasExecution(TaskInstance task, LbpmProcess process) {
		List<LbpmExecution> executions = process.getFdExecutions();
		for (LbpmExecution execution : executions) {
			String taskId = execution.getFdTaskId();
			String type = execution.getFdActivityType();
			if (task.getFdId().equals(taskId) && task.getFdActivityType().equals(type)) {
				return true;
			}
		}
		return false;
	}

	public boolean isAdmin() {
		return loader.isAdmin(this.instance);	
	}

	public boolean isDrafter() {
		return loader.isDrafter(this.instance);
	}

	public boolean isHistoryhandler() {
		return loader.isHistoryHandler(this.instance);
	}
	
	public boolean isBranchAdmin() {
		return loader.isBranchAdmin(this.instance);
	}

	@Override
	public boolean isError() {
		return instance.isError();
	}

	@Override
	public boolean isSuspended() {
		List<LbpmExecution> executions = instance.getFdExecutions();
		// The process-level execution is taken to be the first one with no parent.
		LbpmExecution processExecution = null;
		for(LbpmExecution execution : executions) {
			if (execution.getFdParent() == null) {
				processExecution = execution;
				break;
			}
		}
		// Without a parentless execution, the instance is reported as not suspended.
		if (processExecution != null) {
			// 流程状态为"40"且流程执行体为挂起状态
			if ("40".equals(instance.getFdStatus()) && "suspended".equals(processExecution.getFdState())) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	public List<String[]> getHistoryHandlers(){
		return loader.loadHistoryHandlers(this.instance);
	}

	public String getTranProcessXML() {
		return loader.loadTranProcessXML(instance);
	}
}
