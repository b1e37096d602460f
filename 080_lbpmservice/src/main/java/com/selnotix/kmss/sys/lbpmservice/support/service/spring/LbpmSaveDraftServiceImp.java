/*
 * Detects whether a process instance is an automatic draft caused by a definition change, and
 * moves an instance onto the newest definition of its template. Both public methods read processId
 * from the request. Version checks compare the instance's definition with the last definition
 * found for that definition's template id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.CopyOrgElementsToInstanceWorker;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程草稿的版本检查与更新
 */

public class LbpmSaveDraftServiceImp {
	private static final Logger logger = LoggerFactory.getLogger(LbpmSaveDraftServiceImp.class);

	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * 判断是否是草稿
	 * 
	 * @param request
	 * @return
	 */
	public boolean checkIsDraft(HttpServletRequest request) {
		// True only if all of these hold: processId is non-empty, the instance is not on the
		// latest definition, its load type is 2 (the value the restart service writes), and it has
		// exactly one history work item, a draftWorkitem at status 20.
		String processId = request.getParameter("processId");
		if (StringUtil.isNotNull(processId)) {
			if (!isLastVersion(processId) && isChangeProcessDefinition(processId)) {
				// 判断是否是由于流程更新导致的自动草稿
				List<LbpmHistoryWorkitem> workitems = accessManager
						.find("LbpmHistoryWorkitem.findByProcessId",
								new Object[]{processId});
				// 当前流程实例只有一个工作项
				if (workitems.size() == 1) {
					LbpmHistoryWorkitem workitem = workitems.get(0);
					if ("draftWorkitem".equals(workitem.getFdActivityType())
							&& "20".equals(workitem.getFdStatus())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private boolean isChangeProcessDefinition(String processId) {
		LbpmProcess lbpmProcess = accessManager.get(
				LbpmProcess.class, processId);
		if (lbpmProcess != null && lbpmProcess.getFdLoadType().intValue() == 2) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when processId is empty, the process or definition is missing, or no change is
	 * needed. It returns false only when an exception is thrown, logging just its message.
	 */
	public boolean updateProcessToFinalVersion(HttpServletRequest request) {
		try {
			String processId = request.getParameter("processId");
			if (StringUtil.isNotNull(processId)) {
				LbpmProcess lbpmProcess = accessManager.get(
						LbpmProcess.class, processId);
				if (lbpmProcess != null) {
					LbpmProcessDefinition lbpmProcessDefinition  = getLbpmProcessDefinition(lbpmProcess.getFdTemplateId());
					if (lbpmProcessDefinition != null) {
						updateVersion(lbpmProcess, lbpmProcessDefinition);
					}
				}
			}
			return true;
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage());
			}
			return false;
		}
	}
	
	private LbpmProcessDefinition getLbpmProcessDefinition(String processDefineId) {
		return accessManager.get(
				LbpmProcessDefinition.class, processDefineId);
	}
	
	/**
	 * A missing process counts as not latest, while a missing definition counts as latest.
	 */
	private boolean isLastVersion(String processId)
	{
		LbpmProcess lbpmProcess = accessManager.get(
				LbpmProcess.class, processId);
		if (lbpmProcess != null) {
			LbpmProcessDefinition lbpmProcessDefinition  = getLbpmProcessDefinition(lbpmProcess.getFdTemplateId());
			if (lbpmProcessDefinition == null || isLastVersion(lbpmProcessDefinition)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * If no last definition is found for the template, the given definition counts as the latest.
	 */
	private boolean isLastVersion(LbpmProcessDefinition lbpmProcessDefinition)
	{
		String fdTemplateId = lbpmProcessDefinition.getFdTemplateId();
		LbpmProcessDefinition lastLbpmProcessDefinition = getLastVersionProcessDefinition(fdTemplateId);
		if (lastLbpmProcessDefinition != null &&
				!lbpmProcessDefinition.getFdId().equals(lastLbpmProcessDefinition.getFdId())) {
			return false;
		}
		
		return true;
	}
	
	private LbpmProcessDefinition getLastVersionProcessDefinition(String fdTemplateId) {
		LbpmProcessDefinition lastLbpmProcessDefinition = (LbpmProcessDefinition) accessManager.findFirst(
				"LbpmProcessDefinition.findLastProcessDefinitionByTemplateId",
				new Object[]{fdTemplateId, Boolean.TRUE});
		
		return lastLbpmProcessDefinition;
	}
	
	/**
	 * When the instance is behind, it is pointed at the last definition and updated. Its runtime
	 * handler definitions are deleted, and org elements are copied into the instance afresh.
	 */
	private void updateVersion(LbpmProcess lbpmProcess, LbpmProcessDefinition lbpmProcessDefinition) {
		if (!isLastVersion(lbpmProcessDefinition)) {
			// 非最新版本
			LbpmProcessDefinition lastLbpmProcessDefinition  = getLastVersionProcessDefinition(lbpmProcessDefinition.getFdTemplateId());
			if (lastLbpmProcessDefinition != null) {
				lbpmProcess.setFdTemplateId(lastLbpmProcessDefinition.getFdId());
				accessManager.update(lbpmProcess);
				accessManager
				.execute(
						"LbpmRtNodeHandlersDefine.deleteAllByProcessId",
						new Object[] { lbpmProcess.getFdId() });
				new CopyOrgElementsToInstanceWorker(accessManager,
						lbpmProcess).run();
			}
		}
	}
}
