/*
 * Starts, drives, loads and deletes workflow process instances on behalf of business forms and
 * models by passing the work to injected workflow services. To start a process it checks start
 * permission, resolves a process definition from a given template or the default common template,
 * builds StartParameters and calls processExecuteService.restart. To approve, it validates the
 * operation JSON, copies the stored process's identity onto a LbpmProcessForm, may adjust and save
 * the process status, and passes the form to processService.updateByPanel. The four collaborators
 * are set through setters and used without null checks, so they must be injected before the
 * methods that use them run.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessHolder;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.StartParameters;
import com.selnotix.kmss.sys.lbpmservice.api.ApproveParameter;
import com.selnotix.kmss.sys.lbpmservice.api.LbpmService;
import com.selnotix.kmss.sys.lbpmservice.exception.DefaultTemplateUnDefinedException;
import com.selnotix.kmss.sys.lbpmservice.exception.FindTemplateFailedException;
import com.selnotix.kmss.sys.lbpmservice.exception.StartProcessNotAllowedException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ExternalSysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ExternalSysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessRestartService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.lbpmservice.util.SysLbpmUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

public class LbpmAPIService implements LbpmService {

	private final static Logger logger = LoggerFactory
			.getLogger(LbpmAPIService.class);

	/**
	 * Used to resolve templates and their latest definitions; a failure in any lookup is rethrown
	 * as FindTemplateFailedException.
	 */
	private ILbpmTemplateService templateService;

	private ProcessExecuteService processExecuteService;

	private ILbpmProcessService processService;

	private AccessManager accessManager;

	@Override
	public ProcessInstance createInstance(ISysLbpmMainForm mainForm,
			String settingKey, Map<String, Object> parameters)
					throws StartProcessNotAllowedException {
		// Giving the form the adapter's static type makes the call bind to the adapter overload
		// below instead of calling this method again.
		ISysLbpmMainFormAdapter form = mainForm;
		return createInstance(form, settingKey, parameters);
	}

	/**
	 * The permission check runs before any template lookup, so a form that forbids starting never
	 * touches the template service.
	 */
	public ProcessInstance createInstance(ISysLbpmMainFormAdapter mainForm,
			String settingKey, Map<String, Object> parameters)
					throws StartProcessNotAllowedException {
		assertStartProcessAuthentication(mainForm);
		ProcessDefinition definition = findDefaultTemplateDefinition(
				mainForm.getModelClass().getName(), settingKey);
		return createInstance(definition, mainForm, settingKey, parameters);
	}

	/**
	 * Resolves the flow config registered for the main model class, then asks for the common
	 * templates of that config's template model. A lookup exception becomes
	 * FindTemplateFailedException, and a null or empty result becomes
	 * DefaultTemplateUnDefinedException.
	 */
	private ProcessDefinition findDefaultTemplateDefinition(String modelName,
			String settingKey) {
		SysCfgFlowDef flowDef = this.getFlowDefByMain(modelName);
		List<LbpmTemplate> defTemplate = null;
		try {
			defTemplate = templateService.getCommonTemplate(
					flowDef.getTemplateModelName(), settingKey, true);
		} catch (Exception ex) {
			throw new FindTemplateFailedException(ex);
		}
		if (CollectionUtils.isEmpty(defTemplate)) {
			throw new DefaultTemplateUnDefinedException();
		}
		// When several common templates come back, only the first is used, and its latest
		// definition is started.
		LbpmTemplate template = defTemplate.get(0);
		return getDefinitionByTemplate(template).getDefinition();
	}

	@Override
	public ProcessInstance createInstance(ISysLbpmTemplateModel template,
			ISysLbpmMainForm mainForm, String settingKey,
			Map<String, Object> parameters)
					throws StartProcessNotAllowedException {
		ISysLbpmMainFormAdapter form = mainForm;
		return createInstance(template, form, settingKey, parameters);
	}

	/**
	 * Unlike the default-template path, this one uses the caller's template and stamps that
	 * template's id on the definition.
	 */
	public ProcessInstance createInstance(ISysLbpmTemplateModel template,
			ISysLbpmMainFormAdapter mainForm, String settingKey,
			Map<String, Object> parameters)
					throws StartProcessNotAllowedException {
		assertStartProcessAuthentication(mainForm);
		ProcessDefinition definition = findProcessDefinition(template,
				settingKey);
		return createInstance(definition, mainForm, settingKey, parameters);
	}

	private void assertStartProcessAuthentication(
			ISysLbpmMainFormAdapter mainForm) {
		LbpmProcessForm form = SysLbpmUtil.getSysWfBusinessForm(mainForm);
		assertStartProcessAuthentication(form);
	}

	private void assertStartProcessAuthentication(LbpmProcessForm mainForm) {
		// Only the string "false", in any letter case, blocks the start; null or any other value
		// lets it through.
		if ("false".equalsIgnoreCase(mainForm.getCanStartProcess())) {
			throw new StartProcessNotAllowedException();
		}
	}

	private ProcessDefinition findProcessDefinition(
			ISysLbpmTemplateModel templateModel, String settingKey) {
		ProcessDefinition defintion = getDefinitionByTemplate(templateModel,
				settingKey).getDefinition();
		defintion.setFdTemplateModelId(templateModel.getFdId());
		return defintion;
	}

	private ProcessInstance createInstance(ProcessDefinition definition,
			IExtendForm mainForm, String settingKey,
			Map<String, Object> parameters) {
		// The started process is keyed by the form's model class name, its fdId and the
		// settingKey.
		StartParameters startParameters = new StartParameters(
				mainForm.getModelClass().getName(), mainForm.getFdId(),
				settingKey);
		if (!CollectionUtils.isEmpty(parameters)) {
			// Caller parameters go in first and external form values after them, so for an
			// external form a key present in both ends up with the external value.
			startParameters.getTempParameters().putAll(parameters);
		}
		if (mainForm instanceof ExternalSysLbpmMainForm) {
			ExternalSysLbpmMainForm externalForm = (ExternalSysLbpmMainForm) mainForm;
			startParameters.getTempParameters()
					.putAll(externalForm.getExternalFormValues());
		}
		return processExecuteService.restart(definition, startParameters);
	}

	private SysCfgFlowDef getFlowDefByMain(String modelName) {
		return SysConfigs.getInstance().getFlowDefByMain(modelName);
	}

	@Override
	public ProcessInstance createInstance(ISysLbpmMainModel mainModel,
			String settingKey, Map<String, Object> parameters)
					throws StartProcessNotAllowedException {
		// Permission is read from the model's business model, while the two model overloads below
		// make no permission check.
		assertStartProcessAuthentication(mainModel.getSysWfBusinessModel());
		return createInstance0(mainModel, settingKey, parameters);
	}

	public ProcessInstance createInstance(IBaseModel mainModel,
			String settingKey) {
		return createInstance0(mainModel, settingKey, null);
	}

	private ProcessInstance createInstance0(IBaseModel mainModel,
			String settingKey, Map<String, Object> parameters) {
		ProcessDefinition definition = findDefaultTemplateDefinition(
				ModelUtil.getModelClassName(mainModel), settingKey);
		return createInstance(definition, mainModel, settingKey, parameters);
	}

	public ProcessInstance createInstance(ISysLbpmTemplateModel template,
			IBaseModel mainModel, String settingKey) {
		ProcessDefinition definition = findProcessDefinition(template,
				settingKey);
		return createInstance(definition, mainModel, settingKey, null);
	}

	/**
	 * Model variant of the start: the main model itself is stored under "externalModel" after the
	 * caller parameters, so it replaces any caller entry with that key.
	 */
	private ProcessInstance createInstance(ProcessDefinition definition,
			IBaseModel mainModel, String settingKey,
			Map<String, Object> parameters) {
		StartParameters startParameters = new StartParameters(
				ModelUtil.getModelClassName(mainModel), mainModel.getFdId(),
				settingKey);
		if (!CollectionUtils.isEmpty(parameters)) {
			startParameters.getTempParameters().putAll(parameters);
		}
		if (mainModel instanceof ExternalModel) {
			startParameters.getTempParameters().put("externalModel", mainModel);
		}
		return processExecuteService.restart(definition, startParameters);
	}

	@Override
	public void approveProcess(IBaseModel mainModel, ApproveParameter approveParam)
			throws StartProcessNotAllowedException {
		approveProcess(mainModel, approveParam.transform());
	}

	@Override
	public void approveProcess(IBaseModel mainModel, String approveParam)
			throws StartProcessNotAllowedException {
		// The string is parsed as a JSON object before any validation, so text that is not a JSON
		// object fails here.
		approveProcess(mainModel, JSONObject.fromObject(approveParam));
	}

	/**
	 * The JSON is fully validated here, which is why the public overload is then called with
	 * validateOperationOnForm set to false. Only the two parameter strings are copied onto the new
	 * form.
	 */
	private void approveProcess(IBaseModel mainModel, JSONObject approveParam) {
		JSONObject operationParam = assertApproveParameter(approveParam);
		LbpmProcessForm processForm = new LbpmProcessForm();
		processForm.setFdParameterJson(
				operationParam.getString("sysWfBusinessForm.fdParameterJson"));
		if (operationParam.containsKey(
				"sysWfBusinessForm.fdAdditionsParameterJson")) {
			processForm
					.setFdAdditionsParameterJson(operationParam.getString(
							"sysWfBusinessForm.fdAdditionsParameterJson"));
		}
		approveProcess(mainModel, processForm, false);
	}

	public void approveProcess(IBaseModel mainModel,
			LbpmProcessForm processForm, boolean validateOperationOnForm) {
		// An empty id or a missing process only logs and returns, so callers get no error when
		// there is nothing to drive.
		LbpmProcess process = findProcessInstance(mainModel.getFdId());
		if (process == null) {
			if (logger.isInfoEnabled()) {
				logger.info("流程实例不存在，不能驱动流程 - no process instance exist. (id = "
						+ mainModel.getFdId() + ")");
			}
			return;
		}
		// The identity of the stored process is copied onto the form so that updateByPanel acts on
		// that process whatever the form held before.
		processForm.setFdProcessId(process.getFdId());
		processForm.setFdModelId(process.getFdModelId());
		processForm.setFdModelName(process.getFdModelName());
		processForm.setFdKey(process.getFdKey());
		// For a process in status "10" whose form forbids starting, the last handle time, subject
		// and document status are refreshed and saved; any failure there is logged and swallowed,
		// so the approval continues.
		if ("10".equals(process.getFdStatus()) && "false".equalsIgnoreCase(processForm.getCanStartProcess())) {
			try {
				process.setFdLastHandleTime(new Date());
				// 文档主题
				process.setDocSubject(LbpmTemplateUtil.getDocSubject(mainModel));
				// 文档状态
				if (PropertyUtils.isReadable(mainModel, "docStatus")) {
					String docStatus = (String) PropertyUtils
							.getSimpleProperty(mainModel, "docStatus");
					if (docStatus != null) {
						process.setDocStatus(docStatus);
					}
				}
				accessManager.update(process);
			} catch (Exception e) {
				logger.error("设置流程参数失败！", e);
			}
		}
		// Throws only when canStartProcess is exactly "false" (case-sensitive here), the parameter
		// JSON is empty and fdIsHander is "false"; any other combination passes.
		assertStartProcessAuthenticationAndParameter(processForm);
		//若流程参数为空，且流程已结束，则不执行
		if (StringUtil.isNull(processForm.getFdParameterJson()) && (
				"30".equals(process.getFdStatus()) ||
				"00".equals(process.getFdStatus()))) {
			// Returns without an error, so callers cannot tell this skip from a successful
			// approval.
			if (logger.isWarnEnabled()) {
				logger.warn("流程实例已经结束，不能再驱动流程 - process instance ended. (id = "
						+ processForm.getFdProcessId() + ")");
			}
			return;
		}
		try {
			// With validation on, an IllegalArgumentException becomes
			// StartProcessNotAllowedException when the form forbids starting and is rethrown
			// otherwise.
			if (validateOperationOnForm) {
				assertOperationParameter(processForm.getFdParameterJson());
				assertAdditionParameters(
						processForm.getFdAdditionsParameterJson());
			}
		} catch (IllegalArgumentException e) {
			if ("false".equalsIgnoreCase(processForm.getCanStartProcess())) {
				throw new StartProcessNotAllowedException();
			} else {
				throw e;
			}
		}
		// Status "10" moves to "20" unless the model is an IDocStatusModel whose docStatus is
		// "10"; the process is saved either way. For example, an IDocStatusModel with docStatus
		// "20" changes the process from "10" to "20".
		if ("10".equals(process.getFdStatus())) {
			if (mainModel instanceof IDocStatusModel) {
				if (!"10".equals(((IDocStatusModel) mainModel).getDocStatus())) {
					process.setFdStatus("20");
				}
			} else {
				process.setFdStatus("20");
			}
			accessManager.update(process);
		}
		// Only external main models are passed to updateByPanel; all others are passed as null.
		ExternalSysLbpmMainModel modelToUse = null;
		if (mainModel instanceof ExternalSysLbpmMainModel) {
			modelToUse = (ExternalSysLbpmMainModel) mainModel;
		}
		processService.updateByPanel(processForm, modelToUse);
	}

	private void assertStartProcessAuthenticationAndParameter(
			LbpmProcessForm processForm) {
		if ("false".equals(processForm.getCanStartProcess())
				&& StringUtil.isNull(processForm.getFdParameterJson())) {
			if ("false".equals(processForm.getFdIsHander())) {
				throw new StartProcessNotAllowedException();
			}
		}

	}

	/**
	 * Checks that the top-level parameter key exists and is not JSON null, then validates its
	 * string form as operation JSON. The additions key is validated only when present, and the
	 * same object is returned.
	 */
	private JSONObject assertApproveParameter(JSONObject approveParam) {
		assertParam(approveParam, "sysWfBusinessForm.fdParameterJson",
				"processParam.fdParameterJson");
		assertOperationParameter(
				approveParam.get("sysWfBusinessForm.fdParameterJson")
						.toString());
		if (approveParam.containsKey(
				"sysWfBusinessForm.fdAdditionsParameterJson")) {
			assertAdditionParameters(approveParam
					.get("sysWfBusinessForm.fdAdditionsParameterJson")
					.toString());
		}
		return approveParam;
	}

	/**
	 * Null or empty text is rejected before parsing, and the parsed object must hold non-null
	 * "operationType" and "param".
	 */
	private void assertOperationParameter(String operationParam) {
		if (StringUtil.isNull(operationParam)) {
			throw new IllegalArgumentException(
					"operating parameters must not be null.");
		}
		JSONObject approveJson = JSONObject.fromObject(operationParam);
		assertParam(approveJson, "operationType", "processParam.operationType");
		assertParam(approveJson, "param", "processParam.param");
	}

	private void assertAdditionParameters(String additionParam) {
		// Null or empty additions are accepted. Otherwise every array element must be an object
		// with a non-null "type"; for [{"type":"a"},{}] the second element fails with
		// "fdAdditionsParameterJson.type must not be null."
		if (StringUtil.isNotNull(additionParam)) {
			JSONArray addParams = JSONArray.fromObject(additionParam);
			int length = addParams.size();
			for (int i = 0; i < length; i++) {
				JSONObject addParam = addParams.getJSONObject(i);
				assertParam(addParam, "type",
						"fdAdditionsParameterJson.type");
			}
		}
	}

	/**
	 * argumentName appears only in the exception message; the lookup itself uses key.
	 */
	private void assertParam(JSONObject json, String key, String argumentName) {
		if (!notNullparameter(json, key)) {
			throw new IllegalArgumentException(argumentName
					+ " must not be null.");
		}
	}

	private boolean notNullparameter(JSONObject json, String key) {
		// A key mapped to JSON null counts as absent, just like a missing key.
		if (json.containsKey(key) && !(json.get(key) instanceof JSONNull)) {
			return true;
		}
		return false;
	}

	private LbpmProcess findProcessInstance(String id) {
		// An empty id returns null without querying the access manager.
		if (StringUtil.isNull(id)) {
			return null;
		}
		return accessManager.get(LbpmProcess.class, id, true);
	}

	@Override
	public ProcessDefinitionInfo getDefinitionByTemplate(
			ISysLbpmTemplateModel template, String settingKey) {
		LbpmTemplate lbpmTemplate = findLbpmTemplate(template, settingKey);
		return getDefinitionByTemplate(lbpmTemplate);
	}

	private ProcessDefinitionInfo getDefinitionByTemplate(
			LbpmTemplate template) {
		try {
			return templateService.getLastDefinitionByTemplate(template);
		} catch (Exception ex) {
			throw new FindTemplateFailedException(ex);
		}
	}

	/**
	 * Looks up the template bound to this template model and settingKey. If there is none, or it
	 * is of DEFAULT_TEMPLATE type, the first common template for the template model name is used.
	 * An OTHER_TEMPLATE is replaced by its fdCommon, and any other type is used as found.
	 */
	private LbpmTemplate findLbpmTemplate(ISysLbpmTemplateModel templateModel,
			String settingKey) {
		LbpmTemplate template = null;
		String templateModelName = ModelUtil.getModelClassName(templateModel);
		try {
			template = templateService.getLbpmTemplateByModel(
					templateModel.getFdId(), templateModelName, settingKey);
		} catch (Exception ex) {
			throw new FindTemplateFailedException(ex);
		}
		if (template == null || template
				.getFdType().intValue() == LbpmTemplate.DEFAULT_TEMPLATE) {
			List<LbpmTemplate> defTemplate = null;
			try {
				defTemplate = templateService.getCommonTemplate(
						templateModelName, settingKey, true);
			} catch (Exception ex) {
				throw new FindTemplateFailedException(ex);
			}
			if (CollectionUtils.isEmpty(defTemplate)) {
				throw new DefaultTemplateUnDefinedException();
			}
			template = defTemplate.get(0);
		} else if (template.getFdType().intValue() == LbpmTemplate.OTHER_TEMPLATE) {
			template = template.getFdCommon();
		}
		return template;
	}

	/**
	 * True only for a non-empty id that has a stored process.
	 */
	@Override
	public boolean haveProcessIntance(String processId) {
		if (findProcessInstance(processId) != null) {
			return true;
		}
		return false;
	}

	@Override
	public ProcessHolder load(String processId) {
		return processExecuteService.load(processId);
	}

	@Override
	public ProcessHolder load(ProcessInstance process) {
		return load(process.getFdId());
	}

	/**
	 * The main model's fdId is used directly as the process id, as approveProcess does when it
	 * looks up the process.
	 */
	@Override
	public ProcessHolder load(IBaseModel mainModel) {
		return load(mainModel.getFdId());
	}

	@Override
	public void delete(String processId) {
		processExecuteService.delete(processId);
	}

	public void
			setTemplateService(ILbpmTemplateService templateService) {
		this.templateService = templateService;
	}

	public void setProcessExecuteService(
			ProcessExecuteService processExecuteService) {
		this.processExecuteService = processExecuteService;
	}

	public void
			setProcessService(ILbpmProcessService processService) {
		this.processService = processService;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	@Override
	public void restart(String processId, String restartNodeId)
			throws Exception {
		// Both ids must be non-empty; Spring's Assert throws IllegalArgumentException otherwise,
		// before any bean lookup.
		Assert.hasLength(processId);
		Assert.hasLength(restartNodeId);
		// The restart service is looked up by bean name on every call instead of being injected
		// like the other collaborators.
		ILbpmProcessRestartService restartService = (ILbpmProcessRestartService) SpringBeanUtil.getBean("lbpmProcessRestartService");
		restartService.restart(processId, restartNodeId);
	}
}
