/*
 * Handles "systemRecoveSubProcess" on a child process, with the recovery type passed as the
 * operation parameter. getExecuteResult always builds a result with status "30". For the six
 * recovery types it also expects main status "00", sets sub status 4 and routes the child to its
 * finished node. For "subfinished" it only sets a temporary flag. execute then writes one audit
 * note that matches the type, and checkData and checkUser accept every call.
 */
package com.selnotix.kmss.sys.lbpmservice.node.subprocess.operation;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote.AuditNoteContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractOperationBehaviour;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统回收子流程
 * 
 */
public class SystemRecoveSubProcessBehaviour extends
		AbstractOperationBehaviour {

	protected static final Logger logger = LoggerFactory
			.getLogger(SystemRecoveSubProcessBehaviour.class);

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// 主表的状态
		ExecuteResult rtn = new ExecuteResult("30");
		// 回收类型
		String status = parameters.getParameter();
		// For "jump", the child is routed to its end node. An unlisted type such as "x" gets only
		// the status, with no routing and no flag.
		if ("adminRecover".equals(status) || "abandon".equals(status)
				|| "pass".equals(status) || "jump".equals(status)
				|| "refuse".equals(status) || "systemAbandon".equals(status)) {
			// 主文档期望状态设为00
			context.getExecuteParameters().setExpectMainModelStatus("00");
			// 修改子流程的子状态
			context.getProcessInstance().setFdSubStatus(4);
			// 节点路由到结束节点
			ProcessDefinition processDef = context.getProcessDefinition();
			NodeDefinition nodeDef = processDef.getFinished();
			String nodeId = nodeDef.getId();
			// The flow moves to the finished node from the process definition, not to whatever
			// node comes next.
			context.takeNodeId(nodeId);
		} else if ("subfinished".equals(status)) {
			// 子流程审批结束时，标记需要回收
			if (logger.isDebugEnabled()) {
				logger.debug("@@=======recoverNodeInstnaceId::"
						+ context.getTask().getFdId());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("@@=======recoverNodeId::"
						+ context.getNodeInstance().getFdFactNodeId());
			}
			// The string "true" is left in the execution's temporary parameters for later steps to
			// read, and no routing happens here.
			context.getExecuteParameters().getTempParameters().put("doRecoverForSubProcessFinished", "true");
		}

		return rtn;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}

	public ExecuteResult execute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		String type = parameters.getParameter();
		if (logger.isDebugEnabled()) {
			logger.debug("@@=======执行系统回收子流程::" + type);
		}
		ExecuteResult rtn = getExecuteResult(context, parameters);
		// For a null or empty type, getExecuteResult has already run, matched no branch and
		// changed nothing, and no audit note is written.
		if (StringUtil.isNull(type)) {
			return rtn;
		}
		// 流程结束的逻辑
		if ("30".equals(rtn.getStatus())) {
			// 父流程一同废弃的日志
			if ("pass".equals(type)) {
				String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.parentpassabandon";
				this.logAuditNote(context, actionInfo);
			}
			if ("abandon".equals(type)) {
				String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.parentabandon";
				this.logAuditNote(context, actionInfo);
			}
			if ("jump".equals(type)) {
				String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.parentjumpabandon";
				this.logAuditNote(context, actionInfo);
			}
			if ("refuse".equals(type)) {
				String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.parentrefuseabandon";
				this.logAuditNote(context, actionInfo);
			}
			if("adminRecover".equals(type)){
				String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.adminrecoverabandon";
				this.logAuditNote(context, actionInfo);
			}
			// Unlike the other types, timeout abandon records a system-identity action name
			// through the audit note service rather than through logAuditNote.
			if("systemAbandon".equals(type)){
				//“【子流程】{子流程标题}”废弃（原因：子流程超时自动废弃）。
				String actionName = "{0}-{1}%%" + "sys-lbpmservice:lbpmProcess.processor.identity.system;"
						+ "sys-lbpmservice:lbpmOperations.fdOperType.system.overtimesubflowabandon";
				String actionInfo = "sys-lbpmservice:lbpmOperations.fdOperType.system.overtimesubflowabandon";
				// 添加一条审核日志
				AuditNoteContext auditNoteContext = new AuditNoteContext(
						context, "", actionName,
						actionInfo, null);
				context.getServiceManager().getLbpmAuditNoteAccessService()
						.add(auditNoteContext);
			}
		}
		return rtn;
	}

	/**
	 * The note is built from the current node instance, with the current user as handler and the
	 * operation type's message key as action name, and is saved directly through the access
	 * manager.
	 */
	private void logAuditNote(TaskExecutionContext context,String info) throws Exception{
		LbpmAuditNote audit = new LbpmAuditNote();
		audit.setFdFactNodeId(context.getNodeInstance()
				.getFdFactNodeId());
		audit.setFdFactNodeName(context
				.getNodeInstance().getFdFactNodeName());
		audit.setFdCreateTime(new Date());
		audit.setFdProcess(context
				.getNodeInstance().getFdProcess());
		audit.setFdActionKey("");
		audit.setFdActionName(this.operationType.getMessageKey());
		audit.setFdHandler(UserUtil.getUser());
		audit.setFdActionInfo(info);
		audit.setGroupInfo(context.getNodeDefinition());
		context.getAccessManager().save(audit);
	}
	
	public boolean checkUser(OperationCheckerParameters checkParam) {
		return true;
	}
}
