/*
 * Saves a working-storage draft of the current user's data for a work item. execute looks up an
 * existing LbpmWorkitemData by work item id and current user. If none exists, it creates and saves
 * one; otherwise it overwrites the data and updates the record, so repeated saves keep one record
 * per work item and user. checkOperate and checkData never block the operation, while checkUser
 * allows only handlers of an LbpmWorkitem task.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.handler;

import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.AdditionOperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractAdditionOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInfoLoader;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 暂存实现
 *
 */
public class WorkingStorageAdditionOperationBehaviour extends
		AbstractAdditionOperationBehaviour {

	/**
	 * Injected through the setter below and must be set before execute runs.
	 */
	private AccessManager accessManager;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@Override
	public void checkData(OperationCheckerParameters checkParam,
			AdditionOperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}

	@Override
	public boolean checkOperate(OperationCheckerParameters checkParam) {
		return true;
	}

	@Override
	public void execute(TaskExecutionContext context,
			AdditionOperationParameters parameters) throws Exception {
		// Sized for exactly the two query keys.
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("workitemId", context.getTask().getFdId());
		params.put("userId", UserUtil.getUser().getFdId());

		LbpmWorkitemData lbpmWorkitemData = (LbpmWorkitemData) accessManager
				.findFirst(
						"LbpmWorkitemData.findByWorkitemIdAndUserId",
						params);
		// A new record is created only on the first save, linked to the process, the work item and
		// the current user.
		if (lbpmWorkitemData == null) {
			lbpmWorkitemData = new LbpmWorkitemData();
			lbpmWorkitemData.setFdProcessId(context.getProcessInstance()
					.getFdId());
			lbpmWorkitemData.setFdWorkitem((LbpmWorkitem) context.getTask());
			lbpmWorkitemData.setFdUser(UserUtil.getUser());
			// The operation parameter must be a String; any other type throws ClassCastException
			// here.
			lbpmWorkitemData.setFdData((String) parameters
					.getParameter());
			accessManager.save(lbpmWorkitemData);
		} else {
			// The whole stored data is replaced, not merged.
			lbpmWorkitemData.setFdData((String) parameters
					.getParameter());
			accessManager.update(lbpmWorkitemData);
		}
	}

	public boolean checkUser(OperationCheckerParameters checkParam) {
		boolean checkRs = false;
		// processServiceManager is inherited from the superclass.
		ProcessInfoLoader loader = processServiceManager.getProcessInfoLoader();
		TaskInstance task = checkParam.getTask();
		// Tasks that are not LbpmWorkitem instances always fail the check.
		if (task instanceof LbpmWorkitem) {
			checkRs = loader.isHandler((LbpmWorkitem) task);
		}
		return checkRs;
	}
}
