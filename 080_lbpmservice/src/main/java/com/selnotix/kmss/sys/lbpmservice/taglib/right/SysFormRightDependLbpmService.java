/*
 * Builds the ProcessInfo for a form from workflow engine data and caches it in the per-request
 * context map, so repeated tags in a request query only once. Work items of the process, whose id
 * is the form's fdId, are filtered and optionally narrowed to the requested task. Expecter log
 * entries for those tasks give the current node ids and handlers. Other active entries are merged
 * into the per-node history of handlers. Forms that are not ISysLbpmMainFormAdapter get an empty
 * ProcessInfoImp.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class SysFormRightDependLbpmService extends AbstractFormRightService {
	/**
	 * Resolves both beans eagerly because getProcessInfo reads the accessManager field directly.
	 */
	public SysFormRightDependLbpmService() {
		getLbpmExpecterLogService();
		getAccessManager();
	}

	private ILbpmExpecterLogService lbpmExpecterLogService;
	private AccessManager accessManager;

	ILbpmExpecterLogService getLbpmExpecterLogService() {
		if (this.lbpmExpecterLogService == null) {
			this.lbpmExpecterLogService = (ILbpmExpecterLogService) SpringBeanUtil
					.getBean("lbpmExpecterLogService");
		}
		return this.lbpmExpecterLogService;
	}

	public AccessManager getAccessManager() {
		if (this.accessManager == null) {
			this.accessManager = (AccessManager) SpringBeanUtil
					.getBean("accessManager");
		}
		return this.accessManager;
	}

	/**
	 * Inactive log entries are counted here too, unlike in getHandlerIds; the set removes repeated
	 * node ids.
	 */
	private String[] getNodeIds(List<LbpmExpecterLog> expecterLog, List<Object> workitemIds) {
		Set<String> nodeIds = new HashSet<String>();
		for (LbpmExpecterLog log : expecterLog) {
			if (workitemIds.contains(log.getFdTaskId())) {
				nodeIds.add(log.getFdFactId());
			}
		}
		return nodeIds.toArray(new String[nodeIds.size()]);
	}

	/**
	 * Inactive entries are skipped. Active entries for the given work items fill the
	 * node-to-handler map, and every other active entry is appended to extHistoryExpecterLogs,
	 * which the caller supplies as an output list.
	 */
	private Map<String, List<String>> getHandlerIds(List<LbpmExpecterLog> expecterLog, List<Object> workitemIds,
			List<LbpmExpecterLog> extHistoryExpecterLogs) {
		Map<String, List<String>> handlers = new HashMap<String, List<String>>();
		for (LbpmExpecterLog log : expecterLog) {
			// 忽略已失效记录
			if (!Boolean.TRUE.equals(log.getFdIsActive())) {
				continue;
			}
			if (isDirectTask(log, workitemIds)) {
				String nodeId = log.getFdFactId();

				List<String> handlerIds = handlers.get(nodeId);
				if (handlerIds == null) {
					handlerIds = new ArrayList<String>();
					handlers.put(nodeId, handlerIds);
				}

				handlerIds.add(log.getFdHandler().getFdId());
			} else {
				extHistoryExpecterLogs.add(log);
			}
		}

		return handlers;
	}

	private boolean isDirectTask(LbpmExpecterLog log, List<Object> workitemIds) {
		return workitemIds.contains(log.getFdTaskId());
	}

	private Map<String, List<String>> getAllHistoryNodeHandlerIds(
			Map<String, List<String>> historyIds,
			List<LbpmExpecterLog> extHistoryExpecterLogs) {
		// Copies each list into a fresh one so the service's map is not modified. For example,
		// {N3:[u1]} plus a log for N3 handled by u2 gives {N3:[u1,u2]}.
		Map<String, List<String>> history = new HashMap<String, List<String>>();

		for (Map.Entry<String, List<String>> entry : historyIds.entrySet()) {
			List<String> handlers = history.get(entry.getKey());
			if (handlers == null) {
				handlers = new ArrayList<String>();
				history.put(entry.getKey(), handlers);
			}

			handlers.addAll(entry.getValue());
		}

		for (LbpmExpecterLog log : extHistoryExpecterLogs) {
			List<String> handlers = history.get(log.getFdFactId());
			if (handlers == null) {
				handlers = new ArrayList<String>();
				history.put(log.getFdFactId(), handlers);
			}

			handlers.add(log.getFdHandler().getFdId());
		}

		return history;
	}

	@Override
	protected ProcessInfo getProcessInfo(ExtendForm form,
			Map<String, Object> context) {
		
		// A cached result is reused, keyed by ProcessInfoImp.class.
		ProcessInfo processInfo = getObj(context, ProcessInfoImp.class);
		if (processInfo != null) {
			return processInfo;
		}

		if (!(form instanceof ISysLbpmMainFormAdapter)) {
			return saveObj(context, new ProcessInfoImp());
		}

		String processId = form.getFdId();
		List<LbpmWorkitem> workitems = accessManager.find(
				"LbpmWorkitem.findByProcessId",
				new Object[] { processId });
		List<Object> workitemIds = new ArrayList<Object>();
		String fdTaskInstanceId = "";
		HttpServletRequest currentRequest = Plugin.currentRequest();
		if (currentRequest != null) {
			fdTaskInstanceId = currentRequest.getParameter("fdTaskInstanceId");
		}
		
		for (LbpmWorkitem workitem : workitems) { 
			// Child work items are skipped unless their activity type is assignWorkitem.
			if(workitem.getFdParent()!=null&&!"assignWorkitem".equals(workitem.getFdActivityType())){
				continue;
			}
			workitemIds.add(workitem.getFdId());
		}
		// Narrowing happens only when the requested task is one of the collected ids; for example,
		// [w1,w2] with fdTaskInstanceId=w2 becomes [w2], and an unknown id leaves the list
		// unchanged.
		if(StringUtil.isNotNull(fdTaskInstanceId)&& workitemIds.contains(fdTaskInstanceId)) {
			workitemIds.clear();
			workitemIds.add(fdTaskInstanceId);
		}

		List<LbpmExpecterLog> expecterLogs = getLbpmExpecterLogService()
				.findByProcessId(processId);
		List<LbpmExpecterLog> extHistoryExpecterLogs = new ArrayList<LbpmExpecterLog>();

		String[] nodeIds = getNodeIds(expecterLogs, workitemIds);
		Map<String, List<String>> handlerIds = getHandlerIds(
				expecterLogs, workitemIds, extHistoryExpecterLogs);
		Map<String, List<String>> historyIds = getLbpmExpecterLogService()
				.findHistoryNodeIdHandlerIds(processId);
		Map<String, List<String>> allHistoryIds = getAllHistoryNodeHandlerIds(
				historyIds, extHistoryExpecterLogs);

		// Stored through saveObj in the same context that getObj reads above.
		return saveObj(context, new ProcessInfoImp(nodeIds, handlerIds,
				allHistoryIds));
	}
}
