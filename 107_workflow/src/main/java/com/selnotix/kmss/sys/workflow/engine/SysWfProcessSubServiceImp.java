/*
 * Bridges the workflow sub-service interface onto the LBPM process core service. init only
 * forwards the model settings to the core service. doAction sets drafter-submit parameters, fills
 * in ids, model name and modify flag on a form that has no process id yet, and then persists the
 * model through the same service.
 */
package com.selnotix.kmss.sys.workflow.engine;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModelAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.DrafterSubmitParameterUtils;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.lbpmservice.util.SysLbpmUtil;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfProcessSubService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

/**
 * 工作流处理子委托类
 * 
 */
public class SysWfProcessSubServiceImp implements ISysWfProcessSubService {

	private AccessManager accessManager;

	private ILbpmProcessCoreService processService;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessService(ILbpmProcessCoreService processService) {
		this.processService = processService;
	}

	@Override
	public WorkflowEngineContext init(IBaseModel model, String mainKey,
			IBaseModel settingModel, String settingKey) throws Exception {
		this.processService.initModelSetting(model, mainKey, settingModel,
				settingKey);
		// No context is built, so callers of init always receive null.
		return null;
	}

	@Override
	public void doAction(WorkflowEngineContext context, IBaseModel model)
			throws Exception {
		// The model must implement ISysLbpmMainModelAdapter, otherwise this cast throws
		// ClassCastException.
		ISysLbpmMainModelAdapter mainModel = (ISysLbpmMainModelAdapter) model;
		// 设置起草提交参数
		DrafterSubmitParameterUtils.setParameter(this.accessManager,
				(ISysLbpmMainModelAdapter) model);

		// 设置ProcessId
		LbpmProcessForm processForm = SysLbpmUtil
				.getSysWfBusinessModel(mainModel);
		// Only a form without a process id is filled, so repeated calls keep existing ids. For a
		// model whose id is X, both the process id and the model id become X and the modify flag
		// becomes "0".
		if (StringUtil.isNull(processForm.getFdProcessId())) {
			processForm.setFdProcessId(mainModel.getFdId());// 使用模块Id作为流程Id

			processForm.setFdModelId(mainModel.getFdId());// 工作流的模块Id当然也是模块Id了
			processForm.setFdModelName(ModelUtil.getModelClassName(mainModel));// 模块名称
			processForm.setFdIsModify("0");// 首次生成
		}
		// Runs on every call, whether or not the form was filled above.
		this.processService.update(model);
	}
}
