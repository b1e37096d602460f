/*
 * Clears scoped data in two situations. As an engine event listener it removes all parameters of
 * the event's work item and that item's temporary organization elements, and for review work items
 * it also removes matching temporary organization rows. As a Spring ApplicationListener it deletes
 * all stored parameter rows of a process before that process is deleted. setAccessManager must be
 * called before the review path or the delete path runs.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.event;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmTempOrg;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class CleanScopeParameterListener implements IEventListener,
		InternalLowestOrdered, ApplicationListener {

	private static final Logger logger = LoggerFactory
			.getLogger(CleanScopeParameterListener.class);

	private AccessManager accessManager;

	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {
		// 清除所有该实例上的的参数
		execution.getProcessParameters().removeInstanceAllParam(
				execution.getEventSource());
		// 清除当前任务的临时组织
		List<SysOrgElement> els = execution.getServiceManager()
				.getOrgTemporaryStore()
				.findTempOrgElements(execution.getEventSource());
		// The elements are read before this delete because deleteTempOrgRelation still needs the
		// list afterwards.
		execution.getServiceManager().getOrgTemporaryStore()
				.deleteTempOrgElements(execution.getEventSource());

		// 如果是会签，则清除关系绑定
		if ("reviewWorkitem".equals(execution.getEventSource()
				.getFdActivityType())) {
			deleteTempOrgRelation(execution, els);
		}
	}

	private void deleteTempOrgRelation(EventExecutionContext execution,
			List<SysOrgElement> els) throws Exception {
		Map<String, Object> paramInfo = new HashMap<String, Object>();
		paramInfo.put("processId",
				execution.getEventSource().getFdProcess().getFdId());

		List<LbpmTempOrg> tempOrgs = accessManager
				.find("LbpmTempOrg.findByProcessId", paramInfo);
		if (tempOrgs != null) {
			for (LbpmTempOrg tempOrg : tempOrgs) {
				// A row is deleted only when its organization is one of this work item's temporary
				// elements and its task type equals the node's fact node id.
				if (els.contains(tempOrg.getFdOrg()) && execution
						.getEventSource().getFdNode().getFdFactNodeId().equals(tempOrg.getFdTaskType())) {
					accessManager.delete(tempOrg);
				}
			}
		}
	}

	@Override
	public int getOrder() {
		// 1 * Integer.MAX_VALUE is just Integer.MAX_VALUE, the largest int value.
		return 1 * Integer.MAX_VALUE;
	}

	/*
	 * 当流程删除时，清除参数信息
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (event != null) {
			if (event instanceof Event_BeforeProcessDelete) {
				LbpmProcess process = (LbpmProcess) event.getSource();
				if (process != null) {
					Map<String, String> params = new HashMap<String, String>(1);
					params.put("processId", process.getFdId());
					// This is a bulk delete by process id through a named query, so it does not
					// touch the in-memory map of any ProcessParametersAccess already built for
					// that process.
					accessManager.execute("LbpmProcessParameter.deleteByProcessId", params);
				}
			}
		}
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

}
