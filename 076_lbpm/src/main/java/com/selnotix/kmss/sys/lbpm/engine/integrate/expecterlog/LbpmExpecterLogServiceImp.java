/*
 * Stores and queries the pending-handler records of a workflow: current records for each task, and
 * history records of the handlers a process has passed. Records are built from an
 * ExpecterLogContext, one per handler, with common fields filled in from the task instance and its
 * node definition, and are then saved through the AccessManager. The AccessManager also runs every
 * query, update and delete, either as a named statement or as HQL. Moving a record to history
 * copies the current record into a history record and then deletes the original. On the event
 * raised before a process is deleted, both the current and the history records of that process are
 * removed. The accessManager must be injected through setAccessManager before any other call.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * 待办记录服务实现类
 *
 */
public class LbpmExpecterLogServiceImp implements ILbpmExpecterLogService,
		ILbpmExpecterLogAccessService, ApplicationListener {

	private AccessManager accessManager;

	/**
	 * 记录流程经过的节点的待处理人
	 */
	public void recordHistoryHandler(ExpecterLogContext context) {
		// Builds full current records first and converts them, so history records get the same
		// process, task, node and handler fields, while the current records themselves are never
		// saved.
		List<LbpmHistoryExpecterLog> historyLogList = createLbpmHistoryExpecterLogs(context);
		for (LbpmHistoryExpecterLog historyLog : historyLogList) {
			accessManager.save(historyLog);
		}
	}

	/**
	 * 被删除待办转入历史待办
	 * 
	 * @param log
	 */
	public void moveToHistoryHandler(LbpmExpecterLog log) {
		// The history copy is saved before the current record is deleted. The index, the active
		// flag and the fast-review flags are not carried over.
		LbpmHistoryExpecterLog historyLog = moveLbpmHistoryExpecterLog(log);
		accessManager.save(historyLog);
		// 删除当前待办
		accessManager.delete(log);
	}

	/**
	 * 被删除待办转入历史待办
	 * 
	 * @param taskInstance
	 */
	public void moveToHistoryHandlerByTaskInstance(TaskInstance taskInstance) {
		// findByTaskInstance returns null for a null task, which the guard below turns into a
		// no-op.
		List<LbpmExpecterLog> logList = this.findByTaskInstance(taskInstance);
		if (logList == null || logList.size() <= 0)
			return;
		for (LbpmExpecterLog log : logList) {
			moveToHistoryHandler(log);
		}
	}

	/**
	 * 记录流程当前节点的待处理人
	 */
	public List<LbpmExpecterLog> recordExpecter(ExpecterLogContext context) {
		// Each handler in the context yields one saved record, and the returned list holds the
		// same objects that were saved.
		List<LbpmExpecterLog> logList = createLbpmExpecterLogs(context);
		for (LbpmExpecterLog log : logList) {
			accessManager.save(log);
		}
		return logList;
	}

	public void activeExpecter(TaskInstance taskInstance) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", taskInstance.getFdProcessInstanceId());
		paramMap.put("taskId", taskInstance.getFdId());
		paramMap.put("isActive", true);
		// Sets the active flag on the existing records of this task in this process with a named
		// update. No record is created here.
		accessManager.execute("LbpmExpecterLog.updateActiveByProcessIdAndtaskId", paramMap);
	}

	/**
	 * 删除待办记录
	 * 
	 * @param orgList
	 *            组织列表
	 */
	public void removeExpecter(List<SysOrgElement> orgList,
			TaskInstance taskInstance) {
		if (taskInstance == null) {
			return;
		}
		// A null or empty list falls back to removing every record of the task, not to removing
		// none.
		if (orgList == null || orgList.isEmpty()) {
			removeExpecter(taskInstance);
			return;
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", taskInstance.getFdProcessInstanceId());
		paramMap.put("taskId", taskInstance.getFdId());
		for (SysOrgElement orgElement : orgList) {
			// The same map is reused for each handler and only handlerId is overwritten, so the
			// process and task keys stay fixed across the loop.
			paramMap.put("handlerId", orgElement.getFdId());
			// Deletes at most one record per handler, the first match. Handlers with no matching
			// record are skipped.
			LbpmExpecterLog log = (LbpmExpecterLog) accessManager.findFirst(
					"LbpmExpecterLog.findByConditions", paramMap);
			if (log != null) {
				accessManager.delete(log);
			}
		}
	}

	/**
	 * 删除所有待办记录
	 * 
	 * @param taskInstance
	 */
	public void removeExpecter(TaskInstance taskInstance) {
		if (taskInstance == null) {
			return;
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", taskInstance.getFdProcessInstanceId());
		paramMap.put("taskId", taskInstance.getFdId());
		// Matches on process id and task id only, whatever the handler or the active flag.
		List<LbpmExpecterLog> list = accessManager.find("from "
				+ LbpmExpecterLog.class.getName()
				+ " explog where explog.fdProcessId=:processId "
				+ "and explog.fdTaskId=:taskId", paramMap);
		if (list.size() > 0) {
			for (LbpmExpecterLog lbpmExpecterLog : list) {
				accessManager.delete(lbpmExpecterLog);
			}
		}
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		// Only events whose source is an LbpmProcess are handled. Others, and a null event, are
		// ignored.
		Object obj = event.getSource();
		if (!(obj instanceof LbpmProcess)) {
			return;
		}

		if (event instanceof Event_BeforeProcessDelete) {
			// 流程实例删除前，删除该流程的待办记录
			LbpmProcess process = (LbpmProcess) obj;
			deleteByProcessId(process.getFdId());
		}
	}

	/**
	 * 删除指定流程下的待办记录
	 * 
	 * @param processId
	 */
	public void deleteByProcessId(String processId) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("processId", processId);
		// Removes the current records first and then the history records of the process, each with
		// a bulk named statement.
		accessManager.execute("LbpmExpecterLog.deleteByProcessId", paramMap);
		accessManager.execute("LbpmHistoryExpecterLog.deleteByProcessId",
				paramMap);
	}

	/**
	 * 查询指定流程下当前节点的处理者
	 * 
	 * @param processId
	 *            指定流程下
	 * @return 待办对象集合
	 */
	public List<LbpmExpecterLog> findByProcessId(String processId) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("processId", processId);
		return accessManager.find("LbpmExpecterLog.findByProcessId", paramMap);
	}

	/**
	 * 查询指定流程下的正在处理中的待办记录对象
	 * 
	 * @param processId
	 *            指定流程
	 * @param isActive
	 *            是否处理中
	 * @return
	 */
	public List<LbpmExpecterLog> findActiveByProcessId(String processId,
			boolean isActive) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);
		paramMap.put("isActive", isActive);
		return accessManager.find("LbpmExpecterLog.findActiveByProcessId",
				paramMap);
	}

	/**
	 * 查询当前节点下的所有处理人
	 * 
	 * @param taskInstance
	 * @return LbpmExpecterLog集合
	 */
	public List<LbpmExpecterLog> findByTaskInstance(TaskInstance taskInstance) {
		if (taskInstance != null) {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("processId", taskInstance.getFdProcessInstanceId());
			paramMap.put("taskId", taskInstance.getFdId());
			// The activity type is part of the match, so a record with a different task type is
			// not returned even when the ids match.
			paramMap.put("taskType", taskInstance.getFdActivityType());
			return accessManager.find(
					"LbpmExpecterLog.findByTaskInstance", paramMap);
		}
		// A null task yields null rather than an empty list, so callers must check for it.
		return null;
	}

	public List<LbpmHistoryExpecterLog> findHistoryByProcessId(String processId) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("processId", processId);
		return accessManager.find("LbpmHistoryExpecterLog.findByProcessId",
				paramMap);
	}

	private List<LbpmExpecterLog> createLbpmExpecterLogs(
			ExpecterLogContext context) {
		// One record per handler, and every record shares the handler type, index and active flag
		// from the context's org info. An empty handler list gives an empty result and nothing to
		// save.
		List<LbpmExpecterLog> logList = new ArrayList<LbpmExpecterLog>();
		ExpecterOrgInfo orgInfo = context.getOrgInfo();
		for (SysOrgElement orgElement : orgInfo.getHandlerList()) {
			LbpmExpecterLog log = setProperties(context.getTaskInstance());
			log.setFdHandler(orgElement);
			log.setFdHandlerType(orgInfo.getHandlerType());
			log.setFdIndex(orgInfo.getFdIndex());
			log.setFdIsActive(orgInfo.getFdIsActive());
			logList.add(log);
		}
		return logList;
	}
	
	/**
	 * 封装通用属性
	 * @param taskInstance
	 * @return
	 */
	private LbpmExpecterLog setProperties(TaskInstance taskInstance) {
		LbpmExpecterLog log = new LbpmExpecterLog();
		log.setFdProcessId(taskInstance.getFdProcessInstanceId());
		log.setFdTaskId(taskInstance.getFdId());
		log.setFdTaskType(taskInstance.getFdActivityType());
		// Casts the task's node to LbpmNode. The fact node id it sets links the record to
		// findLogByNodeFactId and to the node-id maps below.
		log.setFdFactId(((LbpmNode)taskInstance.getFdNode()).getFdFactNodeId());
		
		// 设置审批快速类型标志
		ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteServiceTarget");
		ProcessInstanceInfo processInstanceInfo = processExecuteService.load(taskInstance.getFdProcess());
		NodeDefinitionInfo nodeInfo = processInstanceInfo.getProcessDefinitionInfo()
				.getNodeInfo(taskInstance.getFdNode().getFdActivityId());

		NodeDefinition nodeDef = nodeInfo.getDefinition();
		// Only manual nodes get the fast flags. For other node types both fields are left unset.
		if (nodeDef instanceof AbstractManualNode) {
			AbstractManualNode manualNode = (AbstractManualNode) nodeDef;
			String flag = "";
			String signFlag = "";
			
			// The flags are joined in a fixed order. Fast review plus fast reject gives "12", and
			// fast reject alone gives "2". The sign flag is built the same way from assign pass
			// ("1") and assign back ("2").
			if(manualNode.isCanFastReview()){
				flag += "1";
			}
			if(manualNode.isCanFastReject()){
				flag += "2";
			}
			if(manualNode.isCanAssignPass()){
				signFlag += "1";
			}
			if(manualNode.isCanAssignBack()){
				signFlag += "2";
			}
			// An empty flag is not written, so a manual node with none of these options leaves the
			// field at its default.
			if(!"".equals(flag)){
				log.setCanFastReview(flag);
			}
			
			if(!"".equals(signFlag)){
				log.setCanAssignPass(signFlag);
			}
		}
		return log;
	}

	/**
	 * 转换成流程经过节点处理人的记录
	 */
	private LbpmHistoryExpecterLog moveLbpmHistoryExpecterLog(LbpmExpecterLog log) {
		// Copies only the process, task, task type, fact node, handler and handler type fields.
		LbpmHistoryExpecterLog historyLog = new LbpmHistoryExpecterLog();
		historyLog.setFdFactId(log.getFdFactId());
		historyLog.setFdHandler(log.getFdHandler());
		historyLog.setFdHandlerType(log.getFdHandlerType());
		historyLog.setFdProcessId(log.getFdProcessId());
		historyLog.setFdTaskId(log.getFdTaskId());
		historyLog.setFdTaskType(log.getFdTaskType());
		return historyLog;
	}

	private List<LbpmHistoryExpecterLog> createLbpmHistoryExpecterLogs(
			ExpecterLogContext context) {
		List<LbpmExpecterLog> logList = createLbpmExpecterLogs(context);
		List<LbpmHistoryExpecterLog> historyLogList = new ArrayList<LbpmHistoryExpecterLog>();
		for (LbpmExpecterLog log : logList) {
			historyLogList.add(moveLbpmHistoryExpecterLog(log));
		}
		return historyLogList;
	}

	/**
	 * 判断是否为当前节点的处理人
	 */
	public boolean isCurrentHandler(TaskInstance taskInstance) {
		// Counts the active records of this task whose handler is the current user or one of the
		// user's posts. The count comes back as a Long at index 0.
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId", taskInstance.getFdProcessInstanceId());
		paramInfo.put("taskId", taskInstance.getFdId());
		paramInfo.put("taskType", taskInstance.getFdActivityType());
		paramInfo.put("isActive", true);
		paramInfo.put("ids", getRelationOrgIds(UserUtil.getUser()));
		List<?> values = accessManager.findValue(
				"LbpmExpecterLog.findCountByTaskInstanceAndActiveAndHandlerId",
				paramInfo);
		if (values != null) {
			if ((Long) values.get(0) > 0) {
				return true;
			}
			return false;
		}
		return false;
	}
	// 查询当前用户及其所在岗位的id
	private List<String> getRelationOrgIds(SysOrgPerson person) {
		// The user's own id comes first, followed by each post id the query returns. A null row
		// becomes an empty string instead of being dropped.
		List<String> results = new ArrayList<String>();
		results.add(person.getFdId());// 当前用户ID
		HashMap<String, String> paramter = new HashMap<String, String>();
		paramter.put("personid", person.getFdId());
		// 查询 当前用户 所在的工作岗位
		List<Object[]> itmes = accessManager.findValue(
				"LbpmExpecterLog.getRelationOrgIds", paramter);
		for (Object items : itmes) {
			String fd_postid = items == null ? "" : items.toString();
			results.add(fd_postid);
		}
		return results;
	}

	/**
	 * 判断是否为历史处理人
	 * 
	 * @param instance
	 * @return
	 */
	public boolean isHistoryHandler(ProcessInstance instance) {
		// Uses the logged-in user's authorised org ids rather than the post query used by
		// isCurrentHandler, and checks the history records across the whole process rather than
		// one task.
		List<String> userIds = UserUtil.getKMSSUser().getUserAuthInfo()
				.getAuthOrgIds();
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("processId", instance.getFdId());
		params.put("handlerIds", userIds);
		if (accessManager.findCount(
				"LbpmHistoryExpecterLog.findCountByProcessIdAndHandlerIds",
				params) > 0) {
			return true;
		}
		return false;
	}

	@Override
	public List<LbpmExpecterLog> findLogByNodeFactId(String processId, String factId) {
		Map<String, String> params = new HashMap<String, String>();
		// This query names its parameters fdProcessId and fdFactId, unlike the processId key used
		// by the other statements.
		params.put("fdProcessId", processId);
		params.put("fdFactId", factId);
		return accessManager.find("LbpmExpecterLog.findLogByNodeFactId", params);
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@Override
	public Map<String, List<String>> findCurrentNodeIdHandlerIds(String processId) {
		// Groups the active current records by fact node id and keeps duplicates, one handler id
		// per record. For example, records (A,u1), (A,u2) and (B,u1) give {A:[u1,u2], B:[u1]}.
		Map<String, List<String>> handlers = new HashMap<String, List<String>>();
		for (LbpmExpecterLog log : findActiveByProcessId(processId, true)) {
			List<String> handlerIds = handlers.get(log.getFdFactId());
			if (handlerIds == null) {
				handlerIds = new ArrayList<String>();
				handlers.put(log.getFdFactId(), handlerIds);
			}
			handlerIds.add(log.getFdHandler().getFdId());
		}
		return handlers;
	}

	@Override
	public Map<String, List<String>> findHistoryNodeIdHandlerIds(String processId) {
		Map<String, List<String>> handlers = new HashMap<String, List<String>>();

		Map<String, Object> paramMap = new HashMap<String, Object>(1);
		paramMap.put("processId", processId);
		// Each row holds the fact id at index 0 and the handler id at index 1, grouped the same
		// way as the current-handler map.
		List<Object[]> results = accessManager
				.findValue("LbpmHistoryExpecterLog.findFactIdAndHandlerIdByProcessId", paramMap);
		for (Object [] log : results) {
			List<String> handlerIds = handlers.get(log[0]);
			if (handlerIds == null) {
				handlerIds = new ArrayList<String>();
				handlers.put((String)log[0], handlerIds);
			}
			handlerIds.add((String)log[1]);
		}
		return handlers;
	}
	
	/**
	 * Like isCurrentHandler, matches history records against the current user's id and post ids.
	 * This method is declared on neither interface, so it is reachable only through the
	 * implementation type.
	 */
	public List<LbpmHistoryExpecterLog> findCurrOrgHistoryByProcessId(String processId) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("processId", processId);
		paramMap.put("handlerIds", this.getRelationOrgIds(UserUtil.getUser()));
		return accessManager.find("LbpmHistoryExpecterLog.findCurrOrgHistoryByProcessId", paramMap);
	}

}
