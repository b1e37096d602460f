/*
 * Connects a document's main model and form to its workflow instance, and does nothing whenever
 * the form or model does not implement the lbpm adapter interfaces. delete, deleteSoft and
 * update2Recover apply the document's removal, recycle-bin and restore steps to the process record
 * that shares the document's id. initFormSetting (also reached from cloneModelToForm and
 * initFormDefaultSetting) creates a new instance from a template model or a flow key, then loads
 * the process form and drafter parameters into the form. convertModelToForm loads an existing
 * instance into the form, convertFormToModel copies the form's workflow fields onto the model, and
 * save submits them through lbpmService.approveProcess. exportData gathers every stored record of
 * one process.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessHolder;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.exception.StartProcessNotAllowedException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModelAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.constant.SubProcessConstant;
import com.selnotix.kmss.sys.lbpmservice.operation.drafter.DrafterSubmitParameterUtils;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessReadLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.util.SysLbpmUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ClassUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.beans.BeanCopier;

public class LbpmProcessCoreServiceImp extends BaseCoreOuterServiceImp
		implements
			ILbpmProcessCoreService {

	private static final Logger logger = LoggerFactory
			.getLogger(LbpmProcessCoreServiceImp.class);

	private AccessManager accessManager;

	private InternalProcessDefinitionService processDefinitionService;

	private ILbpmProcessReadLogService lbpmProcessReadLogService;

	private ILbpmAuditNoteService lbpmAuditNoteService;

	private ILbpmExpecterLogService lbpmExpecterLogService;

	private ILbpmProcessService lbpmProcessService;

	/**
	 * Creates, loads, deletes and approves process instances; most methods here delegate their
	 * workflow work to it.
	 */
	private LbpmAPIService lbpmService;

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public void setProcessDefinitionService(
			InternalProcessDefinitionService processDefinitionService) {
		this.processDefinitionService = processDefinitionService;
	}

	public void setLbpmProcessReadLogService(
			ILbpmProcessReadLogService lbpmProcessReadLogService) {
		this.lbpmProcessReadLogService = lbpmProcessReadLogService;
	}

	public void setLbpmAuditNoteService(
			ILbpmAuditNoteService lbpmAuditNoteService) {
		this.lbpmAuditNoteService = lbpmAuditNoteService;
	}

	public void setLbpmExpecterLogService(
			ILbpmExpecterLogService lbpmExpecterLogService) {
		this.lbpmExpecterLogService = lbpmExpecterLogService;
	}

	public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}

	public void setLbpmService(LbpmAPIService lbpmService) {
		this.lbpmService = lbpmService;
	}

	/**
	 * The process is looked up by the document's own fdId, so a document and its instance share
	 * one id.
	 */
	@Override
	public void delete(IBaseModel model) throws Exception {
		if (!(model instanceof ISysLbpmMainModelAdapter)) {
			return;
		}
		String modelName = ModelUtil.getModelClassName(model);
		LbpmProcess process = accessManager
				.get(LbpmProcess.class, model.getFdId(), true);
		if (process == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(
					new StringBuilder("删除相关的流程实例信息记录:").append("{\"fdId\":")
							.append(process.getFdId()).append(",\"modelName\":")
							.append(process.getFdModelName()).append("}")
							.toString());
		}
		// Only deletes when the stored model name equals the document's class name, so a process
		// with this id that belongs to another model type is left untouched.
		if (modelName.equals(process.getFdModelName())) {
			lbpmService.delete(model.getFdId());
			return;
		}
	}

	/**
	 * LBPM回收站处理
	 */
	@Override
	public void deleteSoft(IBaseModel model) throws Exception {
		// Flags the process row as deleted (1) before the base soft delete, so the instance goes
		// into the recycle bin with its document; update2Recover writes 0 back in the same way.
		accessManager.execute("LbpmProcess.updateDocDeleteFlagById",
				new Object[] { Integer.valueOf(1),
						model.getFdId() });
		super.deleteSoft(model);
	}

	/**
	 * LBPM回收站还原处理
	 */
	@Override
	public void update2Recover(IBaseModel model) throws Exception {
		accessManager.execute("LbpmProcess.updateDocDeleteFlagById",
				new Object[] { Integer.valueOf(0),
						model.getFdId() });
		super.update2Recover(model);
	}

	/**
	 * Reloads the main model by its class and id and reads the template property named in the flow
	 * definition. It returns null when no template property is configured, and initFormSetting
	 * then creates the instance from the key alone.
	 */
	private ISysLbpmTemplateModel findSettingModel(IBaseModel model) {
		String modelName = ModelUtil.getModelClassName(model);
		SysCfgFlowDef flowDef = getFlowDefByMain(modelName);
		if (StringUtil.isNull(flowDef.getTemplatePropertyName())) {
			return null;
		}
		Class clazz = null;
		try {
			// A missing class, and any failure while reading the property, is rethrown as
			// WorkflowRuntimeException.
			clazz = ClassUtils.getClass(modelName);
		} catch (ClassNotFoundException e) {
			throw new WorkflowRuntimeException(e);
		}
		IBaseModel mainModel = this.accessManager.get(clazz,
				model.getFdId());
		try {
			return (ISysLbpmTemplateModel) PropertyUtils.getSimpleProperty(
					mainModel, flowDef.getTemplatePropertyName());
		} catch (Exception e) {
			throw new WorkflowRuntimeException(e);
		}
	}

	/**
	 * Prefers the key of the definition that the process template id points to. It falls back to
	 * the flow-definition key of the process's model name when the template id is empty or no
	 * definition is found.
	 */
	private String findSettingKey(LbpmProcess process) {
		if (StringUtil.isNotNull(process.getFdTemplateId())) {
			LbpmProcessDefinition defEntity = processDefinitionService
					.findDefintionEntity(process.getFdTemplateId());
			if (defEntity != null) {
				return defEntity.getFdKey();
			}
		}

		SysCfgFlowDef flowDef = getFlowDefByMain(process.getFdModelName());
		return flowDef.getKey();
	}

	/**
	 * Prepares the form of a copy of an existing document. Keys come from the source's instance
	 * when one exists; otherwise the flow-definition key is used as both main and setting key. A
	 * fresh RequestContext is passed, so sub-process parent data and temporary parameters from the
	 * current request are not carried over.
	 */
	@Override
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if ((form instanceof ISysLbpmMainFormAdapter)
				&& (model instanceof ISysLbpmMainModelAdapter)) {
			ISysLbpmMainFormAdapter mainForm = (ISysLbpmMainFormAdapter) form;
			String mainKey = null;
			String settingKey = null;
			if (lbpmService.haveProcessIntance(model.getFdId())) {
				ProcessHolder info = lbpmService
						.load(model.getFdId());
				LbpmProcess process = (LbpmProcess) info.getProcessInstance();
				mainKey = process.getFdKey();
				settingKey = findSettingKey(process);
			} else {
				logger.warn(new StringBuilder("no process instance (id = ")
						.append(model.getFdId()).append(").").toString());
				SysCfgFlowDef flowDef = getFlowDefByMain(
						ModelUtil.getModelClassName(model));
				mainKey = flowDef.getKey();
				settingKey = flowDef.getKey();
			}
			ISysLbpmTemplateModel settingModel = findSettingModel(model);

			initFormSetting(mainForm, mainKey, (IBaseModel) settingModel,
					settingKey, new RequestContext());

			// Cleared last, after initFormSetting has filled the form, so the copy does not keep
			// the source document's status.
			mainForm.setDocStatus(null);
		}
	}

	/**
	 * Built once and shared by all calls. It copies same-named properties between two
	 * LbpmProcessForm objects with no converter, which is why copy is given a null converter
	 * below.
	 */
	public static final BeanCopier LbpmProcessFormCopier = BeanCopier
			.create(LbpmProcessForm.class, LbpmProcessForm.class, false);

	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if ((form instanceof ISysLbpmMainFormAdapter)
				&& (model instanceof ISysLbpmMainModelAdapter)) {
			ISysLbpmMainFormAdapter mainForm = (ISysLbpmMainFormAdapter) form;
			ISysLbpmMainModelAdapter mainModel = (ISysLbpmMainModelAdapter) model;
			// Both sides are the workflow business forms held by the adapters, so only workflow
			// fields move from form to model.
			LbpmProcessForm _mainForm = SysLbpmUtil
					.getSysWfBusinessForm(mainForm);
			LbpmProcessForm _mainModel = SysLbpmUtil
					.getSysWfBusinessModel(mainModel);
			LbpmProcessFormCopier.copy(_mainForm, _mainModel, null);

		}
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if ((form instanceof ISysLbpmMainFormAdapter)
				&& (model instanceof ISysLbpmMainModelAdapter)) {
			ISysLbpmMainFormAdapter mainForm = (ISysLbpmMainFormAdapter) form;

			// 判断流程实例是否存在
			if (!lbpmService.haveProcessIntance(model.getFdId())) {
				logger.warn(new StringBuilder(
						"流程实例不存在，不触发convertModelToForm - no process instance exist. (id = ")
								.append(model.getFdId()).append(")")
								.toString());
				return;
			}
			loadProcessForm(mainForm);
			loadProcessOtherContentInfo(mainForm);
		}
	}

	private void loadProcessOtherContentInfo(ISysLbpmMainFormAdapter mainForm) {
		lbpmProcessService.loadOtherContentInfo(mainForm);
	}

	/**
	 * Builds the parameter map for createInstance. Parent node, parent process and parent identity
	 * are added only when the request carries a parent node, as when a sub-process is started. The
	 * temporary parameters are merged last, so they override any earlier entry with the same key;
	 * for example, a "notifyLevel" inside them replaces the request's own notifyLevel.
	 */
	private Map<String, Object> initSubProcessInfo(
			RequestContext requestContext, IExtendForm mainForm) {
		Map<String, Object> results = new HashMap();
		LbpmNode parentNode = (LbpmNode) requestContext
				.getAttribute(SubProcessConstant.PARENT_NODE_KEY);
		if (parentNode != null) {
			results.put("fdParentNodeFdId", parentNode.getFdId());
			results.put("fdParentNodeId", parentNode.getFdFactNodeId());
			results.put("fdParent", (LbpmProcess) requestContext
					.getAttribute(SubProcessConstant.PARENT_KEY));

			results.put("fdParentIdentity", requestContext
					.getAttribute(SubProcessConstant.PARENT_IDENTITY));
		}
		results.put(MAIN_FORM_KEY, mainForm);
		Object notifyLevel = requestContext.getAttribute("notifyLevel");
		if (notifyLevel != null) {
			results.put("notifyLevel", notifyLevel);
		}
		Map<String, Object> params = (Map) requestContext
				.getAttribute(TEMP_PARAMETERS_KEY);
		if (params != null) {
			results.putAll(params);
		}
		return results;
	}

	/**
	 * Accepts a null setting model or a template model. With null, the instance is created from
	 * settingKey only; otherwise it is created from the template.
	 */
	@Override
	public void initFormSetting(IExtendForm mainForm, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		if ((mainForm instanceof ISysLbpmMainFormAdapter)
				&& ((settingModel == null)
						|| ((settingModel instanceof ISysLbpmTemplateModel)))) {
			ISysLbpmMainFormAdapter formToUse = (ISysLbpmMainFormAdapter) mainForm;

			Map<String, Object> parameters = initSubProcessInfo(requestContext,
					mainForm);
			try {
				if (settingModel == null) {
					lbpmService.createInstance(formToUse, settingKey,
							parameters);
				} else {
					lbpmService.createInstance(
							(ISysLbpmTemplateModel) settingModel, formToUse,
							settingKey, parameters);
				}

			} catch (StartProcessNotAllowedException ex) {
				if (logger.isDebugEnabled()) {
					logger.warn(new StringBuilder("流程被禁止执行. (id = ")
							.append(mainForm.getFdId()).append(")").toString(),
							ex);
				}

				return;
			}

			// Runs only after createInstance succeeds; the process form is loaded first, then the
			// drafter submit parameters are set through accessManager.
			loadProcessForm(formToUse);

			initParameter(formToUse);
		}
	}



	@Override
	public void initFormDefaultSetting(IExtendForm mainForm, String mainKey,
			String settingKey, RequestContext requestContext) throws Exception {
		// A null setting model makes initFormSetting create the instance from settingKey alone.
		initFormSetting(mainForm, mainKey, null, settingKey, requestContext);
	}

	/**
	 * The same choice as initFormSetting, but on the model with no form. A
	 * StartProcessNotAllowedException is not caught here.
	 */
	@Override
	public void initModelSetting(IBaseModel mainModel, String mainKey,
			IBaseModel settingModel, String settingKey) throws Exception {
		if ((mainModel instanceof ISysLbpmMainModelAdapter)
				&& ((settingModel == null)
						|| ((settingModel instanceof ISysLbpmTemplateModel)))) {
			if (settingModel == null) {
				lbpmService.createInstance(mainModel, settingKey);
			} else {
				lbpmService.createInstance((ISysLbpmTemplateModel) settingModel,
						mainModel, settingKey);
			}
		}
	}

	/**
	 * Approves the process only when the model's workflow form holds a process id and that
	 * instance exists; in either other case save returns without any workflow action.
	 */
	@Override
	protected void save(IBaseModel model) throws Exception {
		if (model instanceof ISysLbpmMainModelAdapter) {
			ISysLbpmMainModelAdapter modelToUse = (ISysLbpmMainModelAdapter) model;

			LbpmProcessForm processForm = SysLbpmUtil
					.getSysWfBusinessModel(modelToUse);

			if (StringUtil.isNull(processForm.getFdProcessId())) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder(
							"流程id为空，不触发save. (id = ")
									.append(model.getFdId()).append(")")
									.toString());
				}

				return;
			}

			if (!lbpmService.haveProcessIntance(processForm.getFdProcessId())) {
				if (logger.isInfoEnabled()) {
					logger.info(new StringBuilder(
							"流程实例不存在，不触发save - no process instance exist. (id = ")
									.append(model.getFdId()).append(")")
									.toString());
				}

				// For document status 10, 20 or 11, a warning is logged in addition to the info
				// message; the method still returns.
				if (("10".equals(modelToUse.getDocStatus()))
						|| ("20".equals(modelToUse.getDocStatus()))
						|| ("11".equals(modelToUse.getDocStatus()))) {
					if (logger.isWarnEnabled()) {
						logger.warn(new StringBuilder("流程实例不存在，当前文档状态为：")
								.append(modelToUse.getDocStatus())
								.append(" - no process instance exist. (id = ")
								.append(model.getFdId()).append(")")
								.toString());
					}
				}

				return;
			}

			try {
				// A StartProcessNotAllowedException is swallowed after debug logging, so save then
				// ends normally.
				lbpmService.approveProcess(model, processForm, true);
			} catch (StartProcessNotAllowedException ex) {
				if (logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("流程被禁止执行. (id = ")
							.append(model.getFdId()).append(")").toString(), ex);
				}

				return;
			}
		}
	}

	/**
	 * Returns an empty list when the process cannot be loaded. Otherwise the LbpmProcess comes
	 * first, followed in a fixed order by history nodes, work items, parameters, queues, error
	 * queues, temporary orgs, definition data, audit notes and their node links, expecter logs
	 * current and historic, read logs and working proxies.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<?> exportData(String id, String modelName) throws Exception {
		ProcessHolder processInfo = lbpmService.load(id);
		if (processInfo == null)
			return Collections.emptyList();
		LbpmProcess process = (LbpmProcess) processInfo.getProcessInstance();
		List<Object> processList = new ArrayList<>();
		processList.add(process);
		processList.addAll(accessManager.find("LbpmHistoryNode.findByProcessId",
				new Object[] { id }));
		processList.addAll(
				accessManager.find("LbpmHistoryWorkitem.findByProcessId",
						new Object[] { id }));
		processList.addAll(accessManager
				.find("LbpmProcessParameter.findByProcessId", new Object[] { id }));
		processList.addAll(
				accessManager.find("LbpmQueue.findByProcessId", new Object[] { id }));
		processList.addAll(accessManager.find("LbpmErrorQueue.findByProcessId",
				new Object[] { id }));
		// This query takes a named parameter map rather than a positional array like the others.
		Map<String, String> tempOrgsParams = new HashMap<>();
		tempOrgsParams.put("processId", id);
		processList.addAll(
				accessManager.find("LbpmTempOrg.findByProcessId", tempOrgsParams));
		processList.addAll(processDefinitionService.exportProcessInstanceData(id));
		processList.addAll(lbpmAuditNoteService.findAllByProcessId(id));
		processList.addAll(accessManager.find("LbpmAuditNoteRtNode.findByProcessId",
				new Object[] { id }));
		processList.addAll(lbpmExpecterLogService.findByProcessId(id));
		processList.addAll(lbpmExpecterLogService.findHistoryByProcessId(id));
		processList.addAll(lbpmProcessReadLogService.findByProcessId(id));
		processList.addAll(accessManager
				.find("LbpmWorkingproxy.findByProcessId", new Object[] { id }));
		return processList;
	}

	private void loadProcessForm(ISysLbpmMainFormAdapter lbpmMainForm) {
		lbpmProcessService.loadProcessForm(lbpmMainForm);
	}

	private void initParameter(ISysLbpmMainFormAdapter lbpmMainForm) {
		DrafterSubmitParameterUtils.setParameter(accessManager, lbpmMainForm);
	}

	/**
	 * Looks up the flow definition configured for the main model's class name from the SysConfigs
	 * singleton.
	 */
	private SysCfgFlowDef getFlowDefByMain(String modelName ){
		return SysConfigs.getInstance().getFlowDefByMain(modelName);
	}
}
