/*
 * Base class for listeners that abandon the child processes started from the parent's route
 * between its current node and a target node. doAbandonSubProcess gathers the history nodes that
 * RouteUtils.findStartNodes picks. It keeps the parent's children started at those nodes that are
 * not yet in the DISUSE_PROCESS sub-status and hands each one to synchrExecuteRecover. That method
 * either writes the final status straight onto the child and its main document, or runs the
 * engine's system recover operation. The system recover path needs processExecuteService injected
 * through its setter first.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.constant.SubProcessConstant;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.util.RouteUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbandonSubProcessListener implements IEventListener {

	protected final static Logger	logger                   = LoggerFactory.getLogger(AbandonSubProcessListener.class);

	private ProcessExecuteService	processExecuteService;

	/**
	 * The type string reaches the system operation unchanged; on the direct path
	 * doSynchrExecuteRecover receives it but does not read it.
	 */
	protected void synchrExecuteRecover(
			EventExecutionContext execution, LbpmProcess subProcess,String type)
			throws Exception {
		// 状态为30或00的子流程，直接更新状态
			if ("30".equals(subProcess.getFdStatus())
					|| "00".equals(subProcess.getFdStatus())) {
				doSynchrExecuteRecover(execution,subProcess,type);
				return;
			}
		// 其他状态的子流程，通过系统操作回收
			ExecuteParameters exeParameters=new ExecuteParameters(subProcess
					.getFdModelName(),subProcess.getFdModelId());
		// The operation targets the child by its id with the subprocess recover operation and node
		// keys; the fourth argument is left null.
		OperationParameters operParameters=new OperationParameters(
				subProcess.getFdId(),
				SubProcessConstant.SYSTEM_RECOVE_SUB_PROCESS_OPRATION_KEY,
				SubProcessConstant.RECOVER_SUB_PROCESS_NODE_KEY
				,null,type);
		processExecuteService.systemExecute(operParameters, exeParameters);
		return;
			
	}

	protected IBaseModel findMainModel(EventExecutionContext execution,
			LbpmProcess subProcess) {
		IMainModelPerstenceService service = execution.getServiceManager()
				.getMainModelPerstenceService();

		return service.findByPrimaryKey(
				subProcess.getFdModelId(), subProcess.getFdModelName(), true);
	}

	protected void saveMainModelAndProcess(EventExecutionContext execution,
			IBaseModel mainModel, LbpmProcess subProcess ) {
		execution.getAccessManager().update(subProcess);
		execution.getAccessManager().update(mainModel);
	}

	/**
	 * The main document must implement IDocStatusModel or the cast throws ClassCastException. Both
	 * it and the subprocess end with status "00", and the DISUSE_PROCESS sub-status keeps the
	 * child out of later abandon searches.
	 */
	protected void doSynchrExecuteRecover(EventExecutionContext execution,
			LbpmProcess subProcess,String type) throws Exception {
		IDocStatusModel mainModel = (IDocStatusModel) this.findMainModel(
				execution, subProcess);
		mainModel.setDocStatus("00");
		subProcess.setFdStatus("00");
		subProcess.setFdSubStatus(SubProcessConstant.DISUSE_PROCESS);
		saveMainModelAndProcess(execution, mainModel, subProcess);

	}

	protected void doAbandonSubProcess(EventExecutionContext execution,
			String targetNode,String type) throws Exception {
		List<LbpmProcess> ps = findNeedAbandonProcesses(execution, targetNode);
		if(logger.isDebugEnabled()) {
			logger.debug("找到需要废弃流程数："+ps.size());
		}
		for (LbpmProcess p : ps) {
			synchrExecuteRecover(execution, p,type);
		}
	}

	/**
	 * Children are collected for every chosen history node before any of them is recovered. If two
	 * history nodes share a fact node id, a child matching them appears twice in the list and is
	 * recovered twice.
	 */
	private List<LbpmProcess> findNeedAbandonProcesses(
			EventExecutionContext execution, String targetNode) {
		LbpmProcess process = execution.getProcessInstance();
		List<LbpmProcess> subProcesses = new ArrayList<LbpmProcess>();
		List<LbpmHistoryNode> allHistoryNodes = execution.getAccessManager()
				.find("LbpmHistoryNode.findByProcessIdOrderByStartDate",
						new Object[] { process.getFdId() });
		List<LbpmHistoryNode> hNodes = RouteUtils.findStartNodes(process,
				execution.getNodeInstance(), targetNode, allHistoryNodes);
		for (LbpmHistoryNode hNode : hNodes) {
			List<LbpmProcess> subs = findNodeNeedAbandonProcesses(process,
					hNode);
			subProcesses.addAll(subs);
		}
		return subProcesses;
	}
	
	/**
	 * True only when the child was started from this history node (fact node id compared
	 * case-insensitively) and its sub-status is not DISUSE_PROCESS. A null fact node id or a null
	 * sub-status throws NullPointerException.
	 */
	private boolean isNodeNeedAbandonSubprocess(LbpmProcess process, LbpmHistoryNode parentNode){
	    if(parentNode.getFdFactNodeId().equalsIgnoreCase(process.getFdParentNodeId()) &&
                process.getFdSubStatus().intValue()!=SubProcessConstant.DISUSE_PROCESS){		                    
            return true;
	    }
        return false;
	}

	private List<LbpmProcess> findNodeNeedAbandonProcesses(
			LbpmProcess process, LbpmHistoryNode node) {
		List<LbpmProcess> processes = new ArrayList<LbpmProcess>();
		for (LbpmProcess p : process.getFdChildren()) {
			if (isNodeNeedAbandonSubprocess(p, node)) {
				processes.add(p);
			}
		}
		return processes;
	}

    public void setProcessExecuteService(
            ProcessExecuteService processExecuteService) {
        this.processExecuteService = processExecuteService;
    }

}
