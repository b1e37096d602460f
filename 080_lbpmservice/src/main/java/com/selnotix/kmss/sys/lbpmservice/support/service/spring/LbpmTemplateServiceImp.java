/*
 * Manages workflow templates that attach a process definition to a business model, either as
 * common templates that own a definition or as business templates of default, other, define or
 * freeflow type. On save, convertFormToModel fills the template, deploys a new definition when the
 * form says the flow changed, and publishes a before-save event; add and update then re-point
 * default-type business templates to a new common default, write history and publish an
 * after-update event. The latest definition of any template is resolved through its common
 * reference by getLastDefinitionByTemplate, which the form loading, data-bean lookups and Excel
 * exports all rely on. Bulk operations replace auditors and add, remove or reset "privilegerIds"
 * handlers on current definitions and running processes, keeping the documents' other-reader lists
 * in step. setTemplateRequestAttribute or setCategoryRequestAttribute stores a "templateList"
 * request attribute that the two Excel exports later read.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.IMainModelPerstenceService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNodeDefinitionHandler;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.lbpm.engine.service.PersonnelReplaceParamenter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.changelog.service.ILbpmTemplateChangeLogService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_AfterTemplateUpdate;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeTemplateDelete;
import com.selnotix.kmss.sys.lbpmservice.interfaces.Event_BeforeTemplateSave;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmTemplateDao;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmDynamicSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateChangeHistoryService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.WorkBook;
import com.selnotix.kmss.util.poi.SheetAddMergedRegionUtils;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.CellRangeAddress;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Besides the template service contract, the class answers data-bean requests: getDataList for the
 * XML bean and getDataJSON for the JSON bean. All collaborators arrive through setters or, for the
 * main-model persistence service, through a lazy bean lookup.
 */
@SuppressWarnings("deprecation")
public class LbpmTemplateServiceImp extends BaseCoreInnerServiceImp
		implements ILbpmTemplateService, ApplicationEventPublisherAware,IXMLDataBean,IJSONDataBean {

	private static final Logger logger = LoggerFactory.getLogger(LbpmTemplateServiceImp.class);

	/**
	 * Deploys, looks up and deletes process definitions keyed by template id; every definition
	 * read or written in this class goes through it or through accessManager.
	 */
	private InternalProcessDefinitionService internalProcessDefinitionService;

	/**
	 * Writes history entries after templates change and, through getCountByCommon, decides in
	 * delete whether a template is removed for real or only flagged as deleted.
	 */
	private ILbpmTemplateChangeHistoryService lbpmTemplateChangeHistoryService;

	/**
	 * Turns org element ids into SysOrgElement objects for the auditor and privileger operations.
	 */
	private ILbpmOrgParseService lbpmOrgParseService;

	/**
	 * Injected by Spring through ApplicationEventPublisherAware and used for the before-save,
	 * after-update and before-delete events, so it must be set before any save or delete runs.
	 */
	private ApplicationEventPublisher applicationEventPublisher;

	/**
	 * In this class, change logs are written only by update (not add), removed first in delete,
	 * and read by getDataJSON to fill version details.
	 */
	private ILbpmTemplateChangeLogService lbpmTemplateChangeLogService;

	public void setInternalProcessDefinitionService(
			InternalProcessDefinitionService internalProcessDefinitionService) {
		this.internalProcessDefinitionService = internalProcessDefinitionService;
	}

	public void setLbpmTemplateChangeHistoryService(
			ILbpmTemplateChangeHistoryService lbpmTemplateChangeHistoryService) {
		this.lbpmTemplateChangeHistoryService = lbpmTemplateChangeHistoryService;
	}

	public void setLbpmOrgParseService(
			ILbpmOrgParseService lbpmOrgParseService) {
		this.lbpmOrgParseService = lbpmOrgParseService;
	}

	@Override
	public void setApplicationEventPublisher(
			ApplicationEventPublisher applicationEventPublisher) {
		this.applicationEventPublisher = applicationEventPublisher;
	}

	public void setLbpmTemplateChangeLogService(ILbpmTemplateChangeLogService lbpmTemplateChangeLogService) {
		this.lbpmTemplateChangeLogService = lbpmTemplateChangeLogService;
	}
	/**
	 * Returns the non-deleted common templates for one model name and key. A null isDefault leaves
	 * the default flag unfiltered; true or false restricts to that flag. Callers that want "the"
	 * default take the first element, so the query order decides if several are marked default.
	 */
	@Override
	public List<LbpmTemplate> getCommonTemplate(String templateModelName,
			String key, Boolean isDefault) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("lbpmTemplate.fdModelName = :fdModelName and lbpmTemplate.fdKey = :fdKey and "
						+ "lbpmTemplate.fdIsCommon = :fdIsCommon and lbpmTemplate.fdIsDelete = :fdIsDelete");
		hqlInfo.setParameter("fdIsCommon", Boolean.TRUE);
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setParameter("fdModelName", templateModelName);
		hqlInfo.setParameter("fdKey", key);
		// Only a non-null flag adds a condition; for example getDataList passes null for define
		// and freeflow types so they see every common template, and true for the plain default
		// listing.
		if(isDefault != null){
			hqlInfo.setWhereBlock(StringUtil
					.linkString(hqlInfo.getWhereBlock(), " and ",
							"lbpmTemplate.fdIsDefault = :isDefault"));
			hqlInfo.setParameter("isDefault", isDefault.booleanValue());
		}
		return (List<LbpmTemplate>) findList(hqlInfo);
	}

	/**
	 * Finds a non-deleted template for a model id and class name; a null key leaves the key
	 * unfiltered, so with several keys the first row the query returns wins. Empty result gives
	 * null rather than an exception.
	 */
	@Override
	public LbpmTemplate getLbpmTemplateByModel(String fdModelId, String fdModelName, String fdKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "lbpmTemplate.fdModelName = :fdModelName and lbpmTemplate.fdModelId = :fdModelId and lbpmTemplate.fdIsDelete = :fdIsDelete";
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setParameter("fdModelName", fdModelName);
		hqlInfo.setParameter("fdModelId", fdModelId);
		if(fdKey != null){
			whereBlock += " and lbpmTemplate.fdKey = :fdKey";
			hqlInfo.setParameter("fdKey",fdKey);
		}
		hqlInfo.setWhereBlock(whereBlock);
		List<?> results = findList(hqlInfo);
		if (results.isEmpty()) {
			return null;
		} else {
			return (LbpmTemplate) results.get(0);
		}
	}

	/**
	 * Same lookup without the model class name, so it matches on model id alone plus the optional
	 * key.
	 */
	@Override
	public LbpmTemplate getLbpmTemplateByModel(String fdModelId, String fdKey) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "lbpmTemplate.fdModelId = :fdModelId and lbpmTemplate.fdIsDelete = :fdIsDelete";
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setParameter("fdModelId", fdModelId);
		if(fdKey != null){
			whereBlock += " and lbpmTemplate.fdKey = :fdKey";
			hqlInfo.setParameter("fdKey",fdKey);
		}
		hqlInfo.setWhereBlock(whereBlock);
		List<?> results = findList(hqlInfo);
		if (results.isEmpty()) {
			return null;
		} else {
			return (LbpmTemplate) results.get(0);
		}
	}

	/**
	 * Matches on model id only, ignoring the key, and returns the first non-deleted row or null.
	 */
	@Override
	public LbpmTemplate getLbpmTemplateByModel(String fdModelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "lbpmTemplate.fdModelId = :fdModelId and lbpmTemplate.fdIsDelete = :fdIsDelete";
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setParameter("fdModelId", fdModelId);
		hqlInfo.setWhereBlock(whereBlock);
		List<?> results = findList(hqlInfo);
		if (results.isEmpty()) {
			return null;
		} else {
			return (LbpmTemplate) results.get(0);
		}
	}

	/**
	 * Runs after the base conversion has copied form fields into the model, then enforces per-type
	 * rules for the template reference before any persistence; add or update stores the result
	 * afterwards.
	 */
	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		LbpmTemplate lbpmTemplate = (LbpmTemplate) super.convertFormToModel(
				form, model, requestContext);
		// A common template is not tied to one document: model id, type and common reference are
		// cleared, and it owns its definition, so a changed flow is deployed here.
		if (lbpmTemplate.getFdIsCommon()) {
			lbpmTemplate.setFdModelId(null);
			lbpmTemplate.setFdType(null);
			lbpmTemplate.setFdCommon(null);
			LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) form;
			this.deployNewDefinitionIfNecessary(lbpmTemplateForm, lbpmTemplate);
		} else if (LbpmTemplate.DEFAULT_TEMPLATE == lbpmTemplate.getFdType().intValue()) {
			List<LbpmTemplate> commonTemplates = this.getCommonTemplate(lbpmTemplate.getFdModelName(),lbpmTemplate.getFdKey(),true);
			if (!commonTemplates.isEmpty()) {
				LbpmTemplate commonTemplate = commonTemplates.get(0);
				lbpmTemplate.setFdCommon(commonTemplate);
			} else {
				logger.warn("业务模板[" + lbpmTemplate.getFdId() + "]没有找到引用的默认通用流程模板，" + "modelName='" + lbpmTemplate.getFdModelName()
						+ "' key='" + lbpmTemplate.getFdKey() + "'");
			}
		} else if (LbpmTemplate.OTHER_TEMPLATE == lbpmTemplate.getFdType().intValue()) {
			// An other-type template must already reference the common template picked in the
			// form; a null reference makes the Spring assertion throw IllegalArgumentException and
			// the save stops.
			Assert.notNull(lbpmTemplate.getFdCommon());
		} else if (LbpmTemplate.DEFINE_TEMPLATE == lbpmTemplate.getFdType().intValue()) {
			// Define-type templates own a private definition, so any common reference is dropped
			// and a changed flow is deployed under this template's id.
			lbpmTemplate.setFdCommon(null);
			LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) form;
			this.deployNewDefinitionIfNecessary(lbpmTemplateForm, lbpmTemplate);
		} else if (LbpmTemplate.FREEFLOW_TEMPLATE == lbpmTemplate.getFdType().intValue()) {
			lbpmTemplate.setFdCommon(null);
			LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) form;
			this.deployNewDefinitionIfNecessary(lbpmTemplateForm, lbpmTemplate);
		} else {
			// Any type value outside the four known constants aborts the save with a runtime
			// exception.
			throw new WorkflowRuntimeException("不能识别的流程模板引用类型");
		}

		// The event carries the converted template; this method itself stores nothing, so
		// listeners see the data before add or update persists it.
		this.applicationEventPublisher.publishEvent(new Event_BeforeTemplateSave(lbpmTemplate));

		return lbpmTemplate;
	}

	/**
	 * Skips deployment only when the form reports exactly "false"; convertModelToForm sets that
	 * value, so an edit page submitted without flow changes reuses the current definition, while
	 * null or any other value deploys. The new definition id returned by deployNewDefinition is
	 * what the embedded and dynamic sub-flow relations are then bound to.
	 */
	private void deployNewDefinitionIfNecessary(LbpmTemplateForm lbpmTemplateForm, LbpmTemplate lbpmTemplate) {
		// 不需要重新部署定义
		if ("false".equals(lbpmTemplateForm.getFdIsModified())) {
			return;
		}

		// 部署新的流程定义
		String definitionId = this.internalProcessDefinitionService
				.deployNewDefinition(lbpmTemplate.getFdId(),
						lbpmTemplate.getFdModelName(), lbpmTemplate.getFdKey(),
						lbpmTemplateForm.getFdFlowContent());

		// Both sub-flow services are fetched by bean name on each call, so they must be registered
		// under exactly these names in the Spring context.
		ILbpmEmbeddedSubFlowService lbpmEmbeddedSubFlowService = (ILbpmEmbeddedSubFlowService) SpringBeanUtil
				.getBean("lbpmEmbeddedSubFlowService");

		ILbpmDynamicSubFlowService lbpmDynamicSubFlowService = (ILbpmDynamicSubFlowService) SpringBeanUtil
				.getBean("lbpmDynamicSubFlowService");

		// 同步嵌入式子流程
		lbpmEmbeddedSubFlowService.addEmbeddedRelDef(lbpmTemplateForm, definitionId);

		// 同步动态子流程
		lbpmDynamicSubFlowService.addDynamicRelDef(lbpmTemplateForm, definitionId);
	}

	/**
	 * Order matters: the base add persists the template first so it has an id; default-type
	 * business templates are then re-pointed to it, the DAO default-flag step runs with the saved
	 * template, history is logged, and the after-update event goes out last so listeners see the
	 * finished state.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String fdId = super.add(modelObj);
		LbpmTemplate lbpmTemplate = (LbpmTemplate) modelObj;
		// Does nothing unless the new template is a common default; see updateLastDefaultTemplate.
		this.updateLastDefaultTemplate(lbpmTemplate);
		((ILbpmTemplateDao) this.getBaseDao()).clearDefaultFlag(lbpmTemplate);
		// Unlike update, add writes no change log through lbpmTemplateChangeLogService.
		this.lbpmTemplateChangeHistoryService.addLogIfNecessary(lbpmTemplate);
		this.applicationEventPublisher.publishEvent(new Event_AfterTemplateUpdate(lbpmTemplate));
		return fdId;
	}

	/**
	 * Same sequence as add, plus a change-log entry for the modified template before the
	 * after-update event.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(modelObj);
		LbpmTemplate lbpmTemplate = (LbpmTemplate) modelObj;
		updateLastDefaultTemplate(lbpmTemplate);
		((ILbpmTemplateDao) this.getBaseDao()).clearDefaultFlag(lbpmTemplate);
		this.lbpmTemplateChangeHistoryService.addLogIfNecessary(lbpmTemplate);
		lbpmTemplateChangeLogService.saveChangeLog(lbpmTemplate);
		this.applicationEventPublisher.publishEvent(new Event_AfterTemplateUpdate(lbpmTemplate));
	}

	/**
	 * When a common template becomes the default, every non-deleted default-type business template
	 * with the same model name and key is re-pointed to it and checked for a history entry.
	 * Example: templates B1 and B2 of default type reference common C1; saving C2 as default for
	 * the same model name and key updates both to reference C2.
	 */
	private void updateLastDefaultTemplate(LbpmTemplate lbpmTemplate)
			throws Exception {
		if (!lbpmTemplate.getFdIsCommon() || !lbpmTemplate.getFdIsDefault()) {
			return;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("lbpmTemplate.fdModelName = :fdModelName and lbpmTemplate.fdKey = :fdKey and lbpmTemplate.fdType = :fdType and "
						+ "lbpmTemplate.fdIsCommon = :fdIsCommon and lbpmTemplate.fdIsDelete = :fdIsDelete");
		// Selects business templates (not common) so the new common default itself is never among
		// the results.
		hqlInfo.setParameter("fdIsCommon", Boolean.FALSE);
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setParameter("fdModelName", lbpmTemplate.getFdModelName());
		hqlInfo.setParameter("fdKey", lbpmTemplate.getFdKey());
		hqlInfo.setParameter("fdType", LbpmTemplate.DEFAULT_TEMPLATE);
		List<?> results = findList(hqlInfo);
		// Each template is updated through the DAO directly, bypassing this class's update, so no
		// after-update event or change log is produced for them.
		for (int i = 0; i < results.size(); i++) {
			LbpmTemplate template = (LbpmTemplate) results.get(i);
			template.setFdCommon(lbpmTemplate);
			this.getBaseDao().update(template);
			this.lbpmTemplateChangeHistoryService.addLogIfNecessary(template);
		}

	}

	/**
	 * Change logs and the before-delete event come first, while the template still exists. The
	 * template is hard deleted only when history no longer points to it as a common template;
	 * otherwise it is kept and flagged deleted so those references stay valid.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// 先删除变更日志
		LbpmTemplate lbpmTemplate = (LbpmTemplate) modelObj;
		// Runs before either branch, so change logs disappear even when the template itself is
		// only soft deleted.
		lbpmTemplateChangeLogService.deleteCoreModels(lbpmTemplate);
		this.applicationEventPublisher.publishEvent(new Event_BeforeTemplateDelete(lbpmTemplate));

		// A zero count means nothing refers to this template, so the row can be removed.
		if (this.lbpmTemplateChangeHistoryService.getCountByCommon(lbpmTemplate) == 0) {
			super.delete(modelObj);
			// Only templates that own a definition (common, define, freeflow) have definitions to
			// delete; default and other types borrow their common template's definition. Checking
			// the common flag first also avoids reading the type of common templates, whose type
			// is cleared to null on save.
			if (lbpmTemplate.getFdIsCommon() || LbpmTemplate.DEFINE_TEMPLATE == lbpmTemplate.getFdType().intValue() || LbpmTemplate.FREEFLOW_TEMPLATE == lbpmTemplate.getFdType().intValue()) {
				this.internalProcessDefinitionService.deleteDefinitionByTemplateId(modelObj.getFdId());
			}
		} else {
			// Soft delete: every lookup in this class filters on fdIsDelete = false, so the
			// template disappears from them while staying in the database.
			lbpmTemplate.setFdIsDelete(true);
			this.getBaseDao().update(modelObj);
		}
	}

	/**
	 * Fills the flow XML into the form: a "defId" request parameter selects that exact definition
	 * version and an unknown id raises NoRecordException, otherwise the latest definition resolved
	 * through template references is used and a missing one only logs a warning.
	 */
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) super
				.convertModelToForm(form, model, requestContext);

		// Non-blank defId means a specific historical version is being viewed rather than the
		// current one.
		String defId = requestContext.getParameter("defId");
		if (StringUtil.isNotNull(defId)) {
			ProcessDefinitionInfo processDefinitionInfo = this.internalProcessDefinitionService.getDefinitionByDefinitionId(defId);
			if (processDefinitionInfo == null) {
				throw new NoRecordException();
			}
			lbpmTemplateForm.setFdFlowContent(processDefinitionInfo.getDetailDefinitionXml());
		} else {
			// Resolution follows common references, so a default- or other-type template shows its
			// common template's flow.
			ProcessDefinitionInfo processDefinitionInfo = this.getLastDefinitionByTemplate((LbpmTemplate) model);
			if (processDefinitionInfo == null) {
				logger.warn("流程模板：" + lbpmTemplateForm.getFdId() + "没有找到流程定义");
			} else {
				lbpmTemplateForm.setFdFlowContent(processDefinitionInfo.getDetailDefinitionXml());
			}
		}

		// 缺省流程名称
		LbpmTemplate template = (LbpmTemplate) model;
		// A business template without its own name falls back to its common template's name, or,
		// without a reference, to the subject of the main document loaded by model id and class
		// name; a missing document leaves the name empty.
		if (StringUtil.isNull(lbpmTemplateForm.getFdName()) && !template.getFdIsCommon()) {
			if (template.getFdCommon() != null) {
				lbpmTemplateForm.setFdName(template.getFdCommon().getFdName());
			} else {
				IBaseModel baseModel = findByPrimaryKey(template.getFdModelId(), template.getFdModelName(), true);
				if (baseModel != null) {
					lbpmTemplateForm.setFdName(LbpmTemplateUtil.getDocSubject(baseModel));
				}
			}
		}

		// Marks the form as unmodified so a later save without flow edits skips redeployment in
		// deployNewDefinitionIfNecessary.
		lbpmTemplateForm.setFdIsModified("false");
		return lbpmTemplateForm;
	}

	/**
	 * Replaces one person by another in the handler and privileger settings of the definitions
	 * behind the given templates. Template ids and the source org id are required; a blank target
	 * id passes null as the replacement. Business templates are mapped to their common template so
	 * each definition is replaced once.
	 */
	@Override
	public void updateAuditor(String[] templateIds, String srcOrgId,
			String targetOrgId) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("替换模板处理人：模板Ids='"
					+ StringUtils.arrayToDelimitedString(templateIds, ";")
					+ "' 原处理人Id='" + srcOrgId + "' 新处理人Id='" + targetOrgId + "'");
		}
		Assert.notEmpty(templateIds);
		Assert.hasText(srcOrgId);
		SysOrgElement srcSysOrgElement = this.lbpmOrgParseService.findByPrimaryKey(srcOrgId);
		// Only the target may be absent; a blank source id already failed the assertion above.
		SysOrgElement targetSysOrgElement = StringUtil.isNull(targetOrgId) ? null: this.lbpmOrgParseService.findByPrimaryKey(targetOrgId);

		// Collects distinct ids of templates whose definitions should change. Example: ids [A
		// common, B referencing A, C with no reference] give [A, C], since C is treated as an
		// orphan owning its own definition.
		List<String> commonTemplateIds = new ArrayList<String>();

		// 日志
		boolean allowLogOper = UserOperHelper.allowLogOper("doUpdateAuditor", LbpmTemplate.class.getName());
		if (allowLogOper) {
			UserOperHelper.setModelNameAndModelDesc(LbpmTemplate.class.getName());
		}
		// 查找通用模板
		for (String templateId : templateIds) {
			if (StringUtil.isNull(templateId)) continue;

			LbpmTemplate lbpmTemplate = (LbpmTemplate) findByPrimaryKey(templateId);
			if (allowLogOper) {
				UserOperContentHelper.putUpdate(lbpmTemplate).putSimple("auditor", srcSysOrgElement, targetSysOrgElement);
			}
			// Each listed template is logged as updated, even if several map to the same common
			// template.
			if (lbpmTemplate.getFdIsCommon()) {
				if (!commonTemplateIds.contains(templateId)) commonTemplateIds.add(templateId);
			} else {
				if (lbpmTemplate.getFdCommon() != null) {
					if (!commonTemplateIds.contains(lbpmTemplate.getFdCommon().getFdId())) commonTemplateIds.add(lbpmTemplate.getFdCommon().getFdId());
				} else {
					// 如果没有引用模板，认为是孤儿模板
					commonTemplateIds.add(lbpmTemplate.getFdId());
				}
			}
		}

		// 没有找到通用模板
		if (commonTemplateIds.isEmpty()) return;

		// The replacement is limited to the "handlerIds" and "privilegerIds" attributes and to the
		// collected templates.
		PersonnelReplaceParamenter personnelReplaceParamenter = new PersonnelReplaceParamenter(srcSysOrgElement, targetSysOrgElement).attr("handlerIds").attr("privilegerIds").scopeTemplates(commonTemplateIds);

		this.internalProcessDefinitionService.replaceProcessDefinitionPersonnel(personnelReplaceParamenter);
	}

	/**
	 * templateIds is a ";"-separated list matched against the templates' model ids, not their own
	 * ids. HQLUtil turns it into a parameterized IN clause, e.g. "a;b" gives two bound values, and
	 * the matching non-deleted templates of fdModelName (and fdKey when given) are written to the
	 * request by setTemplateList.
	 */
	@Override
	public void setTemplateRequestAttribute(String templateIds,
			RequestContext requestContext) throws Exception {
		String fdModelName = requestContext.getParameter("fdModelName");
		Assert.hasLength(templateIds);
		Assert.hasLength(fdModelName);

		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo
				.setWhereBlock("lbpmTemplate.fdModelName = :fdModelName and lbpmTemplate.fdIsDelete = :fdIsDelete");
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setParameter("fdModelName", fdModelName);

		String fdKey = requestContext.getParameter("fdKey");
		if (StringUtil.isNotNull(fdKey)) {
			hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo
					.getWhereBlock(), " and ",
					"lbpmTemplate.fdKey = :fdKey"));
			hqlInfo.setParameter("fdKey", fdKey);
		}

		// Both the HQL fragment and its parameter list come from the wrapper, so they are appended
		// together and must stay paired.
		HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(
				"lbpmTemplate.fdModelId", "lbpmTemplate0_", Arrays
						.asList(templateIds.split(";")));
		hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock(),
				" and ", hqlWrapper.getHql()));
		hqlInfo.setParameter(hqlWrapper.getParameterList());
		List<LbpmTemplate> results = (List<LbpmTemplate>) findList(hqlInfo);

		setTemplateList(results, requestContext);
	}

	/**
	 * Lists templates whose main documents belong to any of the ";"-separated category ids,
	 * through a subquery on the model class. fdModelName is spliced into the HQL text as an entity
	 * name, so it is first checked to name a loadable IBaseModel class; the category ids are bound
	 * as parameters.
	 */
	@Override
	public void setCategoryRequestAttribute(String categoryIds,
			RequestContext requestContext) throws Exception {
		String fdModelName = requestContext.getParameter("fdModelName");
		Assert.hasLength(categoryIds);
		Assert.hasLength(fdModelName);

		// Throws IllegalArgumentException before any HQL is built when the name is not a known
		// model class.
		assertModelClassName(fdModelName);

		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer where = new StringBuffer(100);
		where
				.append("lbpmTemplate.fdModelName = :fdModelName  and lbpmTemplate.fdIsDelete = :fdIsDelete");
		hqlInfo.setParameter("fdIsDelete", Boolean.FALSE);
		hqlInfo.setParameter("fdModelName", fdModelName);

		String fdKey = requestContext.getParameter("fdKey");
		if (StringUtil.isNotNull(fdKey)) {
			where.append(" and lbpmTemplate.fdKey = :fdKey");
			hqlInfo.setParameter("fdKey", fdKey);
		}
		// 子查询
		String templateTableName = ModelUtil.getModelTableName(fdModelName);
		// The IN clause targets the category id of the document entity, using the model's table
		// name as the HQL alias.
		HQLWrapper hqlWrapper = HQLUtil
				.buildPreparedLogicIN(
						templateTableName + ".docCategory.fdId",
						templateTableName + "0_",
						Arrays.asList(categoryIds
								.split(";")));
		// Example: categories "c1;c2" on model M select the ids of M rows in c1 or c2, and only
		// templates whose fdModelId is among them are kept.
		String subSelect = "select "+templateTableName+".fdId from "+fdModelName+" "+templateTableName+" where "
		+ hqlWrapper.getHql();
		where.append(" and lbpmTemplate.fdModelId in ( "+subSelect+" )");

		hqlInfo.setWhereBlock(where.toString());
		hqlInfo.setParameter(hqlWrapper.getParameterList());
		List<LbpmTemplate> results = (List<LbpmTemplate>) findList(hqlInfo);

		setTemplateList(results, requestContext);
	}

	/**
	 * Loads the class with the default class loader; a missing class or a linkage failure is
	 * rethrown as IllegalArgumentException, and a class that is not an IBaseModel fails the
	 * assertion with the same message.
	 */
	private static void assertModelClassName(String modelName) {
		Class<?> clazz;
		try {
			clazz = ClassUtils.forName(modelName, null);
		} catch (ClassNotFoundException | LinkageError e) {
			throw new IllegalArgumentException("Unknown model name: " + modelName);
		}
		Assert.isTrue(IBaseModel.class.isAssignableFrom(clazz),
				"Unknown model name: " + modelName);
	}

	/**
	 * Builds one map per template with id, type, modelSubject, modelId and, for default and other
	 * types, the common template name in comTempName. hasCommonTemplate becomes true when any
	 * template is of those two types. Both lists end up as request attributes, where the Excel
	 * exports read "templateList".
	 */
	private void setTemplateList(List<LbpmTemplate> templates,
			RequestContext requestContext) throws Exception {
		Boolean hasCommonTemplate = Boolean.FALSE;
		List<Map<String, String>> rtnVal = new ArrayList<Map<String, String>>();
		for (LbpmTemplate lbpmTemplate : templates) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", lbpmTemplate.getFdId());
			map.put("type", lbpmTemplate.getFdType().toString());

			IBaseModel mainModel = getMainModel(lbpmTemplate);
			map.put("modelSubject", LbpmTemplateUtil.getDocSubject(mainModel));
			// 将主文档从会话中移除
			getBaseDao().getHibernateSession().evict(mainModel);

			map.put("modelId", lbpmTemplate.getFdModelId());

			// fdType is an Integer unboxed for the comparison with the int constants.
			if (lbpmTemplate.getFdType() == LbpmTemplate.OTHER_TEMPLATE) {
				map.put("comTempName", lbpmTemplate.getFdCommon().getFdName());
				hasCommonTemplate = Boolean.TRUE;
			} else if (lbpmTemplate.getFdType() == LbpmTemplate.DEFAULT_TEMPLATE) {
				List<?> temps = getCommonTemplate(
						lbpmTemplate.getFdModelName(), lbpmTemplate.getFdKey(), true);
				if (!temps.isEmpty()) {
					LbpmTemplate defTemplate = (LbpmTemplate) temps.get(0);
					map.put("comTempName", defTemplate.getFdName());
				}
				hasCommonTemplate = Boolean.TRUE;
			}
			rtnVal.add(map);
		}
		// "hasCommonTemplate" and "templateList" are the attribute names read later by the view
		// and by doNodeInfoExportExcel and doNodeInfoExportExcel2.
		requestContext.getRequest().setAttribute("hasCommonTemplate",
				hasCommonTemplate);
		requestContext.getRequest().setAttribute("templateList", rtnVal);
	}

	/**
	 * Loads the template by id and returns the XML of its latest definition, following common
	 * references through getLastDefinitionByTemplate.
	 */
	@Override
	public String getDetailDefinitionXml(String templateId) throws Exception {
		LbpmTemplate lbpmTemplate = (LbpmTemplate) this.findByPrimaryKey(templateId);
		ProcessDefinitionInfo processDefinitionInfo = getLastDefinitionByTemplate(lbpmTemplate);
		return processDefinitionInfo.getDetailDefinitionXml();
	}

	/**
	 * Uses the first common default for the model name and key; returns null when no such template
	 * exists.
	 */
	@Override
	public String getDefaultDetailDefinitionXml(String templateModelName,
			String key) throws Exception {
		List<?> results = this.getCommonTemplate(templateModelName, key,true);
		if (results.isEmpty()) {
			return null;
		} else {
			LbpmTemplate lbpmTemplate = (LbpmTemplate) results.get(0);
			ProcessDefinitionInfo processDefinitionInfo = getLastDefinitionByTemplate(lbpmTemplate);
			return processDefinitionInfo.getDetailDefinitionXml();
		}
	}

	/**
	 * Resolves the definition a template runs on, recursing through common references. Templates
	 * that own a definition (common, define, freeflow) look it up by their own id. Example:
	 * business template B of default type with no stored reference, and common default C for the
	 * same model name and key, resolves to C's latest definition.
	 */
	@Override
	public ProcessDefinitionInfo getLastDefinitionByTemplate(LbpmTemplate lbpmTemplate) throws Exception {
		if (lbpmTemplate == null) {
			return null;
		} else if (lbpmTemplate.getFdIsCommon()) {
			return internalProcessDefinitionService.getLastDefinitionByModelTemplate(lbpmTemplate.getFdId());
		} else if (lbpmTemplate.getFdType() == LbpmTemplate.DEFAULT_TEMPLATE) {
			// 缺省
			if (lbpmTemplate.getFdCommon() != null) {
				// A stored reference wins over the current common default, so a default-type
				// template keeps its recorded common template.
				return getLastDefinitionByTemplate(lbpmTemplate.getFdCommon());
			} else {
				// Without a stored reference the current common default is looked up; if there is
				// none, the method falls through and returns null.
				List<LbpmTemplate> templates = getCommonTemplate(lbpmTemplate.getFdModelName(),lbpmTemplate.getFdKey(), true);
				if (!templates.isEmpty()) return getLastDefinitionByTemplate(templates.get(0));
			}
		} else if (lbpmTemplate.getFdType() == LbpmTemplate.OTHER_TEMPLATE) {
			// A null common reference recurses with null and returns null at the first check.
			return getLastDefinitionByTemplate(lbpmTemplate.getFdCommon());
		} else if (lbpmTemplate.getFdType() == LbpmTemplate.DEFINE_TEMPLATE) {
			return internalProcessDefinitionService.getLastDefinitionByModelTemplate(lbpmTemplate.getFdId());	
		}else if (lbpmTemplate.getFdType() == LbpmTemplate.FREEFLOW_TEMPLATE) {
			return internalProcessDefinitionService.getLastDefinitionByModelTemplate(lbpmTemplate.getFdId());
		}else {
			throw new WorkflowRuntimeException("不能识别的流程模板引用类型");
		}
		// Reached only by the default-type branch when no common template could be found.
		return null;
	}

	/**
	 * Two modes. Without "fdId" it returns value/text options of common templates selected by
	 * "fdType"; with "fdId" it returns a single map holding that template's latest flow XML, or an
	 * empty list when no definition exists.
	 */
	@Override
	public List<Map<String, String>> getDataList(RequestContext requestInfo) throws Exception {
		String fdId = requestInfo.getParameter("fdId");// 流程模板ID，若存在则返回该模板最新流程定义的内容
		List<Map<String, String>> rtnList = new ArrayList<Map<String,String>>();
		// The type picks which common templates are offered: other type lists non-default ones,
		// define and freeflow list all of them, and any other value, including none, lists
		// defaults only.
		if (StringUtil.isNull(fdId)) {
			String fdType = requestInfo
					.getParameter("fdType");
			String fdModelName = requestInfo
					.getParameter("fdModelName");
			String fdKey = requestInfo
					.getParameter("fdKey");
			List<LbpmTemplate> results = null;
			// Types arrive as strings, so each constant is compared through String.valueOf; e.g.
			// the other-type constant's decimal text selects getCommonTemplate(..., false).
			if (String.valueOf(
					LbpmTemplate.OTHER_TEMPLATE).equals(fdType))
				results = getCommonTemplate(fdModelName,
						fdKey, false);
			else if (String.valueOf(
					LbpmTemplate.DEFINE_TEMPLATE).equals(fdType))
				results = getCommonTemplate(fdModelName,
						fdKey, null);
			else if(String.valueOf(
					LbpmTemplate.FREEFLOW_TEMPLATE).equals(fdType))
			    results = getCommonTemplate(fdModelName,
					fdKey, null);
			else
				results = getCommonTemplate(fdModelName,
						fdKey, true);

			// Each option carries isAutoFetch "0" alongside value and text.
			for (LbpmTemplate lbpmTemplate : results) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("value", lbpmTemplate.getFdId());
				map.put("text", lbpmTemplate.getFdName());
				map.put("isAutoFetch", "0");
				rtnList.add(map);
			}
			return rtnList;
		}
		// An unknown id yields whatever findByPrimaryKey yields; getLastDefinitionByTemplate
		// returns null for a null template, giving an empty list.
		LbpmTemplate lbpmTemplate = (LbpmTemplate) this
				.findByPrimaryKey(fdId);
		Map<String, String> map = new HashMap<String, String>();
		ProcessDefinitionInfo processDefinitionInfo = this.getLastDefinitionByTemplate(lbpmTemplate);
		if (processDefinitionInfo == null) {
			return rtnList;
		}
		map.put("fdFlowContent", processDefinitionInfo.getDetailDefinitionXml());
		rtnList.add(map);
		return rtnList;
	}

	/**
	 * requestInfo中需要包含“templateId”、“startDate”、“endDate”
	 * templateId	模版ID,必填
	 * startDate	查询的起始日期,可以不填
	 * endDate	查询的结束日期,,可以不填
	 */
	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		// Lists every version of a template's definition as JSON, optionally limited to a
		// creation-time window.
		String templateId = requestInfo.getParameter("templateId");
		String startDateStr = requestInfo.getParameter("startDate");
		String endDateStr = requestInfo.getParameter("endDate");

		Assert.hasLength(templateId);

		// Both bounds are parsed with the user's locale and the "datetime" pattern; a null bound
		// leaves that side of the window open in the filter below.
		Date startDate = DateUtil.convertStringToDate(startDateStr,"datetime",ResourceUtil.getLocaleByUser());
		Date endDate = DateUtil.convertStringToDate(endDateStr,"datetime",ResourceUtil.getLocaleByUser());


		InternalProcessDefinitionInfo internalProcessDefinitionInfo =  internalProcessDefinitionService.getDefinitionByDefinitionTemplateId(templateId);
		JSONArray arr = new JSONArray();

		// Every version of the definition is visited, not only the latest.
		for(ProcessDefinitionInfo processDefinitionInfo :internalProcessDefinitionInfo.listAll()){
			LbpmProcessDefinition lbpmProcessDefinition = processDefinitionInfo.getDefinitionEntity();
			JSONObject obj = new JSONObject();
			obj.put("id", lbpmProcessDefinition.getFdId());
			obj.put("templateId", templateId);
			obj.put("version", "V"+lbpmProcessDefinition.getFdVersion().toString());
			SysOrgElement creator = lbpmProcessDefinition.getFdCreator();
			if(creator!=null){
				obj.put("creator", StringUtil.XMLEscape(creator.getFdName()));
			}else{
				obj.put("creator", "");
			}

			//日志详细内容
			lbpmTemplateChangeLogService.detailWithLog(obj, lbpmProcessDefinition);

			Date date = lbpmProcessDefinition.getFdCreateTime();
			if(date!=null){
				// The window is inclusive on both ends: a version created exactly at startDate or
				// endDate is kept. Versions outside the window are skipped after their JSON was
				// already filled.
				if((startDate==null||!date.before(startDate))&&
						(endDate==null||!date.after(endDate))){
					obj.put("createTime",DateUtil.convertDateToString(date, "datetime", ResourceUtil.getLocaleByUser()));
				}else{
					continue;
				}
			}else{
				// Versions without a creation time are always included, with an empty createTime.
				obj.put("createTime","");
			}
			arr.add(obj);
		}
		return arr;
	}
	/**
	 * Adds, removes or resets the "privilegerIds" handlers of the common templates behind the
	 * given templates. template "true" updates the current definitions; doc "true" updates running
	 * processes and their documents' readers; both may be set. Unknown type values change nothing.
	 */
	@Override
	public void updatePrivileger(String[] templateIds, String orgIds,
			String type,String template,String doc) throws Exception {
		//type:1添加，2移除，3重置
		if (logger.isInfoEnabled()) {
			logger.info("处理特权人：模板Ids='"+ StringUtils.arrayToDelimitedString(templateIds, ";") +
					"' 处理人Id='"+ orgIds + "' 操作类型='"+type+"'");
		}
		// Blank entries in the array are skipped, but at least one element is required.
		Assert.notEmpty(templateIds);
		// Ids and display names are kept in parallel lists so index i of one matches index i of
		// the other in the logging loop below; any change must add to both together.
		List<String> commonTemplateIds = new ArrayList<String>();
		List<String> commonTemplateDisplayNames = new ArrayList<String>();

		// 日志
		boolean allowLogOper = UserOperHelper.allowLogOper("doUpdatePrivileger", LbpmTemplate.class.getName());
		if (allowLogOper) {
			UserOperHelper.setModelNameAndModelDesc(LbpmTemplate.class.getName());
		}
		// 查找通用模板
		for (String templateId : templateIds) {
			if (StringUtil.isNull(templateId)) continue;
			LbpmTemplate lbpmTemplate = (LbpmTemplate) findByPrimaryKey(templateId);
			if (lbpmTemplate.getFdIsCommon()) {
				if (!commonTemplateIds.contains(templateId)) {
					commonTemplateIds.add(templateId);
					commonTemplateDisplayNames.add(lbpmTemplate.getFdName());
				}
			} else {
				if (lbpmTemplate.getFdCommon() != null) {
					if (!commonTemplateIds.contains(lbpmTemplate.getFdCommon().getFdId())) {
						commonTemplateIds.add(lbpmTemplate.getFdCommon().getFdId());
						commonTemplateDisplayNames.add(lbpmTemplate.getFdCommon().getFdName());
					}
				} else {
					// 如果没有引用模板，认为是孤儿模板
					commonTemplateIds.add(lbpmTemplate.getFdId());
					commonTemplateDisplayNames.add(lbpmTemplate.getFdName());
				}
			}
		}
		// 没有找到通用模板
		if (commonTemplateIds.isEmpty()) return;
		// 日志
		if (allowLogOper) {
			// One log entry per collected common template, recording the new org id string.
			for (int i = 0; i < commonTemplateIds.size(); i++) {
				UserOperContentHelper.putUpdate(commonTemplateIds.get(i),
						commonTemplateDisplayNames.get(i),
						LbpmTemplate.class.getName()).putSimple( "orgIds", null, orgIds);
			}
		}

		// A blank orgIds leaves the array empty: add and remove then do nothing, but reset still
		// clears every privileger.
		String[] orgIdArr = new String[0];
		if(StringUtil.isNotNull(orgIds)){
			orgIdArr = orgIds.split(";");
		}

		// 更新流程模板特权人
		if("true".equals(template)){
			// Definitions of the collected common templates are updated; see handleTemplate.
			handleTemplate(commonTemplateIds, orgIdArr,type);
		}
		// 更新流程文档特权人
		if("true".equals(doc)){
			// Running processes started from those templates are updated; see handleProcess.
			handleProcess(commonTemplateIds, orgIdArr,type);
		}
	}

	/**
	 * Type "1" adds each person unless already present, "2" deletes each person, "3" deletes all
	 * privileger handlers of current definitions first and then adds each person without the
	 * presence check, since the delete already emptied them.
	 */
	private void handleTemplate(List<String> templateIds,
			String[] orgIdArr, String type) {
		//1添加，2移除，3重置
		if("1".equals(type)){
			// A blank org id becomes a null element.
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId)?null:this.lbpmOrgParseService.findByPrimaryKey(orgId);
				addLbpmNodeDefinitionHandler(templateIds,element,false);
			}
		}else if("2".equals(type)){
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId)?null:this.lbpmOrgParseService.findByPrimaryKey(orgId);
				deleteModelTemplatePersonnelByAttribute(templateIds,element);
			}
		}else if("3".equals(type)){
			// The bulk delete must run before re-adding; otherwise reset would append to the old
			// entries.
			deleteModelTemplateByAttribute(templateIds);
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId)?null:this.lbpmOrgParseService.findByPrimaryKey(orgId);
				addLbpmNodeDefinitionHandler(templateIds,element,true);
			}
		}
	}

	/**
	 * Same type dispatch as handleTemplate, applied to runtime handler rows of every process found
	 * for the templates, plus the documents' other-reader lists.
	 */
	private void handleProcess(List<String> templateIds,
			String[] orgIdArr, String type) {
		// 获取属于模板下的流程ID
		List<String> fdProcessIds = fetchLbpmProcessByTemplateId(templateIds);

		// Process ids are gathered once and reused for every org id in the loop.
		if("1".equals(type)){
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId)?null:this.lbpmOrgParseService.findByPrimaryKey(orgId);
				addLbpmRtNodeHandlersDefine(fdProcessIds,element,false);
			}
		}else if("2".equals(type)){
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId)?null:this.lbpmOrgParseService.findByPrimaryKey(orgId);
				deleteAllByAttributeAndProcessIdAndHandler(fdProcessIds,element);
			}
		}else if("3".equals(type)){
			deleteAllByAttributeAndProcessId(fdProcessIds);
			for (String orgId : orgIdArr) {
				SysOrgElement element = StringUtil.isNull(orgId)?null:this.lbpmOrgParseService.findByPrimaryKey(orgId);
				addLbpmRtNodeHandlersDefine(fdProcessIds,element,true);
			}
		}
	}

	/**
	 * Deletes the given person's "privilegerIds" entries from current-version definitions of the
	 * listed templates.
	 */
	private void deleteModelTemplatePersonnelByAttribute(
			List<String> templateIds, SysOrgElement element) {
		List<String> atts = new ArrayList<String>();
		atts.add("privilegerIds");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeNames", atts);
		params.put("templateIds", templateIds);
		params.put("fromPersonnel", element);
		params.put("fdIsCurrentVersion", Boolean.TRUE);
		this.accessManager.execute("LbpmNodeDefinitionHandler.deleteModelTemplatePersonnelByAttribute", params);
	}
	/**
	 * Deletes all "privilegerIds" entries from current-version definitions of the listed
	 * templates.
	 */
	private void deleteModelTemplateByAttribute(
			List<String> templateIds) {
		List<String> atts = new ArrayList<String>();
		atts.add("privilegerIds");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeNames", atts);
		params.put("templateIds", templateIds);
		params.put("fdIsCurrentVersion", Boolean.TRUE);
		this.accessManager.execute("LbpmNodeDefinitionHandler.deleteModelTemplateByAttribute", params);
	}

	/**
	 * For each template the latest definition is fetched; templates without one are only logged.
	 * Without reset, a person already present is skipped. The new entry gets fact id "00" and an
	 * index equal to the number of existing privileger entries, so it is appended last: with two
	 * present it gets index 2.
	 */
	private void addLbpmNodeDefinitionHandler(List<String> templateIds,SysOrgElement element,boolean reset){
		for (String tid : templateIds) {
			// The second query argument is Boolean.TRUE, passed positionally to the named query.
			LbpmProcessDefinition entity = (LbpmProcessDefinition) this.accessManager.findFirst("LbpmProcessDefinition.findLastDefinitionByTemplateId",new Object[]{tid,Boolean.TRUE});
			if(entity==null){
				logger.warn("流程模板："+tid+"没有找到流程定义");
			}else{
				// 重置直接添加
				int count =0;
				// With reset the count stays 0, so every person is added.
				if(!reset){
					count = findCountByProcessIdAndAttributeAndHandler(entity.getFdId(),element.getFdId());
				}
				if(count==0){
					LbpmNodeDefinitionHandler dh = new LbpmNodeDefinitionHandler();
					dh.setFdAttribute("privilegerIds");
					dh.setFdFactId("00");
					dh.setFdHandler(element);
					dh.setFdProcess(entity);
					// The count is taken before the save, so it equals the position of the new
					// entry.
					dh.setFdIndex(fetchAdminDefHandlersCount(entity));
					this.accessManager.save(dh);
				}
			}
		}

	}


	/**
	 * Counts by loading the matching handler rows and taking the list size.
	 */
	private int fetchAdminDefHandlersCount(LbpmProcessDefinition entity) {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("processDefId", entity.getFdId());
        params.put("attribute", "privilegerIds");
        List<LbpmNodeDefinitionHandler> handlers = this.accessManager.find("LbpmNodeDefinitionHandler.findByAttributeAndDefinitionId",params);
		return handlers.size();
	}

	/**
	 * Runs one named query per template id and collects every returned value as a String process
	 * id; ids of several templates are concatenated in template order.
	 */
	private List<String> fetchLbpmProcessByTemplateId(List<String> templateIds){
		List<String> ps = new ArrayList<String>();
		for (String tid : templateIds) {
			List<Object> result = this.accessManager.findValue("LbpmProcess.selectAllByDefinitionIdNew",new Object[]{tid});
			for (Object row : result) {
				String fdId = (String) row;
				ps.add(fdId);
			}
		}
		return ps;
	}

	/**
	 * Removes one person's runtime privileger rows from all given processes in one statement,
	 * then, process by process, drops the person from the document's other readers unless the
	 * process status is "10" or the person already appears in history workitems.
	 */
	private void deleteAllByAttributeAndProcessIdAndHandler(List<String> processIds,SysOrgElement element){
		// An empty list returns before any statement runs.
		if(processIds.isEmpty()) return;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeName", "privilegerIds");
		params.put("processInstanceIds", processIds);
        params.put("handlerId", element.getFdId());
		this.accessManager.execute("LbpmRtNodeHandlersDefine.deleteAllByAttributeAndProcessIdAndHandler",params);

        // Reader cleanup happens after the bulk delete, one process at a time.
        for(String pid : processIds){
        	LbpmProcess entity = this.accessManager.get(LbpmProcess.class, pid);
        	// Processes with status "10" keep their readers; only their handler rows were deleted
        	// above.
        	if("10".equals(entity.getFdStatus())){
        		continue;
        	}

        	// 参与过该流程的处理人保留阅读权限
        	if(isRelatedHandler(entity.getFdModelId(),element.getFdId())){
        		continue;
        	}
        	// 删除文档阅读人
        	IBaseModel mModel = this.getMainModelPerstenceService()
					.findByPrimaryKey(entity.getFdModelId(),
							entity.getFdModelName(), true);
			// The document is cast to IBaseAuthModel, so the main model class must implement it.
			if (mModel != null) {
				List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
				readers.add(element);
				IBaseAuthModel baseAuthModel = (IBaseAuthModel) mModel;
				List<?> authOtherReaders = baseAuthModel
						.getAuthOtherReaders();
				boolean flag = false;
				// removeAll reports whether the list changed, so the document is updated only when
				// the person was actually a reader.
				if (authOtherReaders != null && authOtherReaders.removeAll(readers)) {
					flag = true;
				}
				if(flag){
					this.accessManager.update(baseAuthModel);
				}
			}
		}
	}

	/**
	 * Counts history workitems matching the given id and handler id; any count above zero means
	 * related.
	 */
	private boolean isRelatedHandler(String fdProcessId,String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("handlerId", handlerId);
		if (this.accessManager.findCount("LbpmHistoryWorkitem.findCountByProcessIdAndExpecterId", params) > 0) {
			return true;
		}
		return false;
	}


	/**
	 * Reset on running processes: for each process whose status is not "10", the distinct handlers
	 * of its privileger rows are removed from the document's other readers, and only afterwards
	 * are all those rows deleted. The order matters because the rows are the source of who to
	 * remove; deleting first would leave nothing to read.
	 */
	private void deleteAllByAttributeAndProcessId(List<String> processIds){
		if(processIds.isEmpty()) return;
		for(String pid : processIds){
			LbpmProcess entity = accessManager.get(LbpmProcess.class, pid);
        	// Status "10" processes are skipped for reader cleanup but still lose their rows in
        	// the bulk delete at the end.
        	if("10".equals(entity.getFdStatus())){
        		continue;
        	}

        	Map<String, Object> params = new HashMap<String, Object>();
        	params.put("attribute","privilegerIds");
        	params.put("processId",pid);
        	List<LbpmRtNodeHandlersDefine> halderDefs = accessManager.find("LbpmRtNodeHandlersDefine.findByAttributeAndProcessId",params);

        	// Distinct handlers only, so a person with several rows is removed once.
        	List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
			for (LbpmRtNodeHandlersDefine lbpmRtNodeHandlersDefine : halderDefs) {
				SysOrgElement handler = lbpmRtNodeHandlersDefine
						.getFdHandler();
				if (!readers.contains(handler))
					readers.add(handler);
			}

			// 删除module文档阅读人
			IBaseModel mModel = this.getMainModelPerstenceService()
					.findByPrimaryKey(entity.getFdModelId(),
							entity.getFdModelName(), true);
			// Only a document whose reader list actually shrank is written back.
			if (mModel != null) {
				IBaseAuthModel baseAuthModel = (IBaseAuthModel) mModel;
				List<?> authOtherReaders = baseAuthModel
						.getAuthOtherReaders();
				boolean flag = false;
				if (authOtherReaders != null && authOtherReaders.removeAll(readers)) {
					flag = true;
				}
				if(flag){
					this.accessManager.update(baseAuthModel);
				}
			}
        }

        // One bulk delete across all given processes, after all reader lists are handled.
        Map<String, Object> params = new HashMap<String, Object>();
		params.put("attributeName", "privilegerIds");
		params.put("processInstanceIds", processIds);
		this.accessManager.execute("LbpmRtNodeHandlersDefine.deleteAllByAttributeAndProcessId",params);
	}

	/**
	 * Adds one person as a runtime privileger to each process, skipping processes where the person
	 * is already present unless reset. The new row is appended at index equal to the current
	 * count, and, except for status "10" processes, the person also becomes a reader of the
	 * document.
	 */
	private void addLbpmRtNodeHandlersDefine(List<String> processIds,SysOrgElement element,boolean reset){
		for(String pid : processIds){
			LbpmProcess entity = accessManager.get(LbpmProcess.class, pid);
			// 重置直接添加
			int count = 0;
			// With reset the previous rows were already deleted, so the check is skipped.
			if(!reset){
				count = findRtCountByProcessIdAndAttributeAndHandler(entity.getFdId(),element.getFdId());
			}

			if(count==0){
				LbpmRtNodeHandlersDefine dh = new LbpmRtNodeHandlersDefine();
				dh.setFdAttribute("privilegerIds");
				dh.setFdFactId("00");
				dh.setFdHandler(element);
				dh.setFdProcess(entity);
				dh.setFdIndex(findCountByProcessIdAndAttribute(pid));
				accessManager.save(dh);

				// 增加文档阅读人
				if("10".equals(entity.getFdStatus())){
					continue;
				}

				// Read rights are granted only when a row was actually created, so an
				// already-present person gets no extra reader entry.
				IBaseModel mModel = getMainModelPerstenceService().findByPrimaryKey(entity.getFdModelId(), entity.getFdModelName(),true);
				if (mModel != null) {
					List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
					readers.add(element);
					getMainModelPerstenceService().addMainModelReadRight(
							mModel, readers);
				}
			}
		}
	}

	/**
	 * Number of runtime privileger rows of a process, used as the next index.
	 */
	private int findCountByProcessIdAndAttribute(String fdProcessId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("processId", fdProcessId);
		params.put("attribute", "privilegerIds");
		return accessManager.findCount("LbpmRtNodeHandlersDefine.findCountByProcessIdAndAttribute", params);
	}

	/**
	 * Presence check on definition handlers, used to avoid duplicates when adding without reset.
	 */
	private int findCountByProcessIdAndAttributeAndHandler(
			String fdProcessId, String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", fdProcessId);
        params.put("attribute", "privilegerIds");
        params.put("handlerId", handlerId);
        return accessManager.findCount("LbpmNodeDefinitionHandler.findCountByProcessIdAndAttributeAndHandler",params);
	}

	/**
	 * Same presence check on runtime handler rows of a process.
	 */
	private int findRtCountByProcessIdAndAttributeAndHandler(
			String fdProcessId, String handlerId) {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("processId", fdProcessId);
        params.put("attribute", "privilegerIds");
        params.put("handlerId", handlerId);
        return accessManager.findCount("LbpmRtNodeHandlersDefine.findCountByProcessIdAndAttributeAndHandler",params);
	}

	/**
	 * Exports one row per template from the "templateList" request attribute, so
	 * setTemplateRequestAttribute or setCategoryRequestAttribute must run earlier in the same
	 * request. Each template's latest definition supplies its nodes, filtered by LbpmTemplateUtil,
	 * and the workbook itself is built by LbpmTemplateUtil.genWorkBook.
	 */
	@Override
	public WorkBook doNodeInfoExportExcel(RequestContext requestContext)
			throws Exception {
		// A missing attribute makes the loop below throw NullPointerException.
		List<Map<String, String>> templateList = (List<Map<String, String>>) requestContext
				.getRequest().getAttribute("templateList");

		List<Map<String, Object>> datasList = new ArrayList<Map<String, Object>>();
		for (Map<String, String> map : templateList) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			// Null entries are skipped with a warning.
			if (map == null) {
				logger.warn("外部引用流程不处理");
				continue;
			}

			dataMap.put("id", map.get("id"));
			dataMap.put("modelSubject", map.get("modelSubject"));

			LbpmTemplate lbpmTemplate = (LbpmTemplate) findByPrimaryKey(map
					.get("id"));
			ProcessDefinitionInfo pdInfo = this
					.getLastDefinitionByTemplate(lbpmTemplate);
			// Templates without a resolvable definition produce no row.
			if (pdInfo == null) {
				logger.warn("流程定义为null");
				continue;
			}

			List<NodeDefinition> nodeDefs = pdInfo.getDefinition().getNodes();
			if (logger.isDebugEnabled()) {
				logger.debug("节点数：" + nodeDefs.size());
			}

			// 模块名称
			LbpmTemplateUtil.setModuleName(lbpmTemplate, dataMap);
			// 模板路径
			LbpmTemplateUtil.setTemplatePath(lbpmTemplate, dataMap);
			// 使用权限、维护权限、阅读权限
			LbpmTemplateUtil.setModelRightProperties(this
					.getMainModel(lbpmTemplate), dataMap);

			@SuppressWarnings("unused")
			int n = 0;
			List<Map<String, String>> nodeInfos = new ArrayList<Map<String, String>>();
			for (NodeDefinition nodeDef : nodeDefs) {
				// 判断是否过滤的节点
				if (LbpmTemplateUtil.isFilterdNode(pdInfo, nodeDef)) {
					// Nodes rejected by isFilterdNode get no column.
					continue;
				}

				Map<String, String> nodeInfo = new HashMap<String, String>();
				LbpmTemplateUtil.setNodeInfos(nodeDef, nodeInfo);
				nodeInfos.add(nodeInfo);

			}
			// Each template contributes one map holding its rights, names and node list; _log
			// prints it when debug logging is on.
			dataMap.put("nodeInfos", nodeInfos);
			this._log(dataMap);
			datasList.add(dataMap);
		}
		return LbpmTemplateUtil.genWorkBook(datasList, requestContext);
	}


	/**
	 * Like doNodeInfoExportExcel, but writes one row per path through the flow graph instead of
	 * one per template, so a template with branches yields several rows with the same header
	 * fields.
	 */
	@Override
	public HSSFWorkbook doNodeInfoExportExcel2(RequestContext requestContext) throws Exception {
		List<Map<String, String>> templateList = (List<Map<String, String>>) requestContext
				.getRequest().getAttribute("templateList");

		List<Map<String, Object>> datasList = new ArrayList<Map<String, Object>>();
		for (Map<String, String> map : templateList) {
			if (map == null) {
				logger.warn("外部引用流程不处理");
				continue;
			}

			LbpmTemplate lbpmTemplate = (LbpmTemplate) findByPrimaryKey(map.get("id"));
			ProcessDefinitionInfo pdInfo = this.getLastDefinitionByTemplate(lbpmTemplate);
			if (pdInfo == null) {
				logger.warn("流程定义为null");
				continue;
			}

			// Paths are ";"-joined node ids collected depth first from the initial node.
			List<String> paths = new ArrayList<String>();
			// Example: a flow N1 to branch N2, with lines to N4 and to N3, yields "N1;N2;N4;...N3"
			// and "N1;N2;N3".
			getAllNodePath(paths,pdInfo.getDefinition().getInitial(),"");
			for (String path : paths) {
				List<NodeDefinition> nodeDefs = getNodesByPath(path,pdInfo);
				if (logger.isDebugEnabled()) {
					logger.debug("节点数：" + nodeDefs.size());
				}

				Map<String, Object> dataMap = new HashMap<String, Object>();
				dataMap.put("id", map.get("id"));
				dataMap.put("modelSubject", map.get("modelSubject"));
				// 模块名称
				LbpmTemplateUtil.setModuleName(lbpmTemplate, dataMap);
				// 模板路径
				LbpmTemplateUtil.setTemplatePath(lbpmTemplate, dataMap);
				// 使用权限、维护权限、阅读权限
				LbpmTemplateUtil.setModelRightProperties(getMainModel(lbpmTemplate), dataMap);

				List<Map<String, String>> nodeInfos = new ArrayList<Map<String, String>>();
				for (int i = 0; i < nodeDefs.size(); i++) {
					// Start and finish nodes are left out by comparing ids with the definition's
					// initial and finished nodes.
					NodeDefinition nodeDef = nodeDefs.get(i);
					// 跳过开始和结束节点
					if (nodeDef.getId().equals(pdInfo.getDefinition().getInitial().getId()) || nodeDef.getId().equals(pdInfo.getDefinition().getFinished().getId())) {
						continue;
					}

					Map<String, String> nodeInfo = new HashMap<String, String>();
					if(i==nodeDefs.size()){
						setNodeInfos(nodeDef, nodeInfo ,null);
					}else{
						// The following node on the path is passed so a branch node can name the
						// line actually taken on this path.
						setNodeInfos(nodeDef, nodeInfo ,nodeDefs.get(i+1));
					}
					nodeInfos.add(nodeInfo);
				}
				dataMap.put("nodeInfos", nodeInfos);
				this._log(dataMap);
				datasList.add(dataMap);
			}
		}
		return genWorkBook(datasList,requestContext);
	}

	/**
	 * Lays out one sheet: module, template name, one column per branch slot, draft node, then
	 * three columns (name, handlers, flow type) for each of up to 50 other nodes, and a final note
	 * column. Merges are coded as "firstRow,lastRow,firstCol,lastCol" strings. Example with two
	 * branch slots: branches in columns 2 and 3, draft in 4, node 1 in 5 to 7, node 50 in 152 to
	 * 154, note in 155.
	 */
	private HSSFWorkbook genWorkBook(List<Map<String, Object>> datasList,RequestContext requestContext) {
		// 分支节点列数取各数据中分支节点数的最大值
		int branchNum = 0;
		// 定义其他节点可输出最大数为50
		int maxNum = 50;
		// The branch slot count is the largest number of "branch" typed nodes in any single row,
		// so every row fits its branches.
		for (Map<String, Object> dataMap : datasList) {
			List<Map<String, String>> nodeInfos = (List<Map<String, String>>) dataMap.get("nodeInfos");
			int i =0;
			for (Map<String, String> map : nodeInfos) {
				if("branch".equals(map.get("nodeType"))){
					i++;
				}
			}
			if(i>branchNum){
				branchNum = i;
			}
		}

		// Only the "columnTitle" and "content" styles are built here.
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFCellStyle columnTitleStyle = buildStyle(workbook, "columnTitle", null);
		HSSFCellStyle contentStyle = buildStyle(workbook, "content", null);

		HSSFSheet sheet = workbook.createSheet("sheet1");

		//合并第一行的需要合并的区域
		List<String> excelHeader0 = new ArrayList<String>();
		excelHeader0.add("所属模块");
		excelHeader0.add("流程模板名");
		// One merge string per header region; entries spanning a single cell are skipped when
		// applied.
		List<String> headnum0 = new ArrayList<String>();
		// With branches the header has two rows: single cells span rows 0 and 1, while the branch
		// group spans columns 2 to branchNum+1 in row 0 only.
		if(branchNum>0){
			headnum0.add("0,1,0,0");
			headnum0.add("0,1,1,1");
			// 条件分支节点
			for(int i=1;i<=branchNum;i++){
				excelHeader0.add("分支");
			}
			// Example: one branch slot gives "0,0,2,2", a single cell, so nothing is merged.
			headnum0.add("0,0,2,"+(branchNum+1));
		}else{
			headnum0.add("0,0,0,0");
			headnum0.add("0,0,1,1");
		}
		excelHeader0.add("发起节点");
		if(branchNum>0){
			// Draft column sits right after the branch columns, at branchNum+2.
			headnum0.add("0,1,"+(branchNum+2)+","+(branchNum+2));
		}else{
			headnum0.add("0,0,2,2");
		}
		// 其他节点
		for(int i=1;i<=maxNum;i++){
			// Node i takes columns branchNum+3i to branchNum+3i+2; with no branches, i=1 starts at
			// column 3, right after the draft in column 2.
			excelHeader0.add("节点"+i);
			excelHeader0.add("节点"+i+"处理人");
			excelHeader0.add("流转方式");
			if(branchNum>0){
				headnum0.add("0,1,"+(branchNum+3*i)+","+(branchNum+3*i));
				headnum0.add("0,1,"+(branchNum+3*i+1)+","+(branchNum+3*i+1));
				headnum0.add("0,1,"+(branchNum+3*i+2)+","+(branchNum+3*i+2));
			}else{
				headnum0.add("0,0,"+(3*i)+","+(3*i));
				headnum0.add("0,0,"+(3*i+1)+","+(3*i+1));
				headnum0.add("0,0,"+(3*i+2)+","+(3*i+2));
			}
		}
		// The final column holds the note for rows with more than 50 other nodes.
		excelHeader0.add(ResourceUtil.getString("sys-lbpmservice-support:lbpmTemplate.export.more.tip"));
		// Note column index is branchNum+3*(maxNum+1), immediately after node 50's third column.
		if(branchNum>0){
			headnum0.add("0,1,"+(branchNum+3*(maxNum+1))+","+(branchNum+3*(maxNum+1)));
		}else{
			headnum0.add("0,0,"+(3*(maxNum+1))+","+(3*(maxNum+1)));
		}
		// 新建第一行
		HSSFRow row = sheet.createRow(0);
		// A header cell is written for each branch slot, though the merge shows only the first
		// label in row 0.
		for(int i = 0;i<excelHeader0.size();i++){
			HSSFCell cell = row.createCell(i);
			cell.setCellValue(excelHeader0.get(i));
			cell.setCellStyle(columnTitleStyle);
		}
		// 合并第一行
		for(int i = 0;i<headnum0.size();i++){
			// Each merge string is split into four integers in the order first row, last row,
			// first column, last column.
			String[] temp=headnum0.get(i).split(",");
			Integer startrow = Integer.parseInt(temp[0]);	//起始行
			Integer overrow = Integer.parseInt(temp[1]);		//终止行
			Integer startcol = Integer.parseInt(temp[2]);	//起始列
			Integer overcol = Integer.parseInt(temp[3]);		//终止列
			// A merge is added only when the region covers more than one cell.
			if(overrow>startrow||overcol>startcol){
				SheetAddMergedRegionUtils.addMergedRegion(sheet, new CellRangeAddress(startrow, overrow, startcol, overcol));
			}
		}

		//合并第二行需要合并的区域
		if(branchNum>0){
			// Row 1 labels each branch slot as "分支1" to "分支n" and leaves the other cells empty.
			// excelHeader1 and headnum1 are read with the same index, so both lists must keep
			// equal length.
			List<String> excelHeader1 = new ArrayList<String>();
			List<String> headnum1= new ArrayList<String>();
			excelHeader1.add("");
			excelHeader1.add("");
			headnum1.add("1,1,0,0");
			headnum1.add("1,1,1,1");
			// 条件分支节点
			for(int i=1;i<=branchNum;i++){
				excelHeader1.add("分支" + i);
				headnum1.add("1,1,"+(i+1)+","+(i+1));
			}
			excelHeader1.add("");
			headnum1.add("1,1,"+(branchNum+2)+","+(branchNum+2));
			// 其他节点
			for(int i=1;i<=maxNum;i++){
				excelHeader1.add("");
				excelHeader1.add("");
				excelHeader1.add("");
				if(branchNum>0){
					headnum1.add("1,1,"+(branchNum+3*i)+","+(branchNum+3*i));
					headnum1.add("1,1,"+(branchNum+3*i+1)+","+(branchNum+3*i+1));
					headnum1.add("1,1,"+(branchNum+3*i+2)+","+(branchNum+3*i+2));
				}
			}
			excelHeader1.add("");
			headnum1.add("1,1,"+(branchNum+(3*(maxNum+1)))+","+(branchNum+(3*(maxNum+1))));

			// 新建第二行
			HSSFRow row2 = sheet.createRow(1);
			// The second row is written only when at least one branch slot exists.
			for(int i = 0;i<excelHeader1.size();i++){
				HSSFCell cell = row2.createCell(i);
				cell.setCellValue(excelHeader1.get(i));
				cell.setCellStyle(columnTitleStyle);
				// 合并第二行
				String[] temp=headnum1.get(i).split(",");
				Integer startrow = Integer.parseInt(temp[0]);	//起始行
				Integer overrow = Integer.parseInt(temp[1]);		//终止行
				Integer startcol = Integer.parseInt(temp[2]);	//起始列
				Integer overcol = Integer.parseInt(temp[3]);		//终止列
				if(overrow>startrow||overcol>startcol){
					SheetAddMergedRegionUtils.addMergedRegion(sheet, new CellRangeAddress(startrow, overrow, startcol, overcol));
				}
			}
		}
		// 写入正文
		int dataSize = 0;
		// Each data map becomes one row of cells whose order must match the header columns built
		// above.
		for (Map<String, Object> dataMap : datasList) {
			List<String> infos = formatNodeInfos(dataMap,branchNum,maxNum);
			// Body rows start below one or two header rows depending on whether branch slots
			// exist.
			HSSFRow row2 = sheet.createRow((branchNum>0?2:1) + dataSize);
			for(int i=0;i<infos.size();i++){
				HSSFCell cell = row2.createCell(i);
				cell.setCellValue(infos.get(i));
				cell.setCellStyle(contentStyle);
			}
			dataSize++;
		}

		//第一步设置列宽度
		for (int i = 0; i < excelHeader0.size(); i++) {
			// Auto sizing gives the starting width; the next loop widens columns where cells need
			// more.
			sheet.autoSizeColumn(i, true);
		}

		//第二步按单元格内容的字节长度加1计算列宽，单位为256
		for (int columnNum = 0; columnNum <= excelHeader0.size(); columnNum++) {
			// Widths are in 1/256 of a character; each column is widened to its longest cell's GBK
			// byte length plus one and capped at 100 characters. Example: a cell "流程" is 4 bytes
			// in GBK, needing width 5.
			int columnWidth = sheet.getColumnWidth(columnNum) / 256;
			int last = (branchNum > 0 ? 2 : 1) + dataSize;
			for (int rowNum = 0; rowNum < last; rowNum++) {
				HSSFRow currentRow = sheet.getRow(rowNum);
				if (currentRow.getCell(columnNum) != null) {
					HSSFCell currentCell = currentRow.getCell(columnNum);
					int length = 0;
					try {
						// GBK counts each Chinese character as two bytes, approximating its double
						// display width.
						length = currentCell.toString().getBytes("GBK").length;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						//如果捕捉到错误，则给它附一个预设值
						length = 8;
					}
					// The width only grows from the autosized value, never shrinks.
					if (columnWidth < (length + 1)) {
						columnWidth = length + 1;
					}
				}
			}
			//步骤三设置列宽，最大为100
			sheet.setColumnWidth(columnNum, (columnWidth < 100 ? columnWidth : 100) * 256);
		}

		return workbook;
	}

	/**
	 * Turns one data map into the row's cell values: module name, template path name or else the
	 * document subject, branch names padded to branchNum, the draft node name, then name, handlers
	 * and flow type for each "other" node, and the overflow note. Nodes whose type produced no
	 * nodeType value are dropped.
	 */
	private List<String> formatNodeInfos(Map<String, Object> dataMap,int branchNum,int maxNum) {
		List<String> infos = new ArrayList<String>();
		// A missing module name becomes an empty cell.
		infos.add(dataMap.get("moduleName")==null?"":dataMap.get("moduleName").toString());
		if(StringUtil.isNotNull((String)dataMap.get("templatePathName"))){
			infos.add((String)dataMap.get("templatePathName"));
		}else{
			infos.add((String)dataMap.get("modelSubject"));
		}

		List<Map<String, String>> nodeInfos = (List<Map<String, String>>) dataMap.get("nodeInfos");
		List<Map<String, String>> branchs = new ArrayList<Map<String, String>>();
		Map<String, String> draft = new HashMap<String, String>();
		List<Map<String, String>> others = new ArrayList<Map<String, String>>();
		// Nodes are bucketed by the nodeType value set in getNodeTypeName; if several draft nodes
		// exist, the last one wins.
		for (Map<String, String> map : nodeInfos) {
			if("branch".equals(map.get("nodeType"))){
				branchs.add(map);
			}
			if("draft".equals(map.get("nodeType"))){
				draft=map;
			}

			if("other".equals(map.get("nodeType"))){
				others.add(map);
			}
		}

		// Branch names keep the order of the node list.
		for(Map<String, String> map:branchs){
			infos.add(map.get("nodeName"));
		}

		// 条件分支节点不满默认分支节点数封装空单元格
		for(int i=branchs.size();i<branchNum;i++){
			// Pads with empty cells up to the slot count so the draft node stays in its column.
			// Example: one branch with branchNum 3 adds two empty cells.
			infos.add("");
		}

		// 起草节点
		infos.add(draft.get("nodeName"));

		// 其他节点
		int i=0;
		// Stops after 50 other nodes so cells never run past the note column.
		for(Map<String, String> map:others){
			i++;
			if(i>maxNum){
				break;
			}
			infos.add(map.get("nodeName"));
			infos.add(map.get("handlerNames"));
			infos.add(map.get("processType"));
		}
		// Example: 53 other nodes writes 50 and a note built with arguments 50 and 3.
		if (others.size() > maxNum) {
			infos.add(ResourceUtil.getString("lbpmTemplate.export.more.error",
					"sys-lbpmservice-support", null, new Object[] { maxNum,
					(others.size() - maxNum) }));
		}
		return infos;
	}

	/**
	 * Every style gets thin black borders on all sides. The font is attached only for the "title",
	 * "columnTitle", "content", "tip" and "link" types; any other type keeps borders only.
	 */
	private HSSFCellStyle buildStyle(HSSFWorkbook wb, String type, String color) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderTop(CellStyle.BORDER_THIN);
		style.setBorderBottom(CellStyle.BORDER_THIN);
		style.setBorderLeft(CellStyle.BORDER_THIN);
		style.setBorderRight(CellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
		style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
		style.setRightBorderColor(IndexedColors.BLACK.getIndex());
		HSSFFont font = wb.createFont();
		font.setFontName("微软雅黑");
		// The red color takes effect only when one of the type branches attaches the font.
		if ("red".equals(color))
			font.setColor(HSSFFont.COLOR_RED);
		// Titles and column titles are centered and bold, at 12 and 10 points.
		if ("title".equals(type)) {
			style.setAlignment(CellStyle.ALIGN_CENTER);
			font.setFontHeightInPoints((short) 12);
			font.setBold(true);
			style.setFont(font);
		} else if ("columnTitle".equals(type)) {
			style.setAlignment(CellStyle.ALIGN_CENTER);
			style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);
			style.setFont(font);
		} else if ("content".equals(type)) {
			style.setAlignment(CellStyle.ALIGN_LEFT);
			style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
			font.setFontHeightInPoints((short) 10);
			style.setFont(font);
		} else if ("tip".equals(type)) {
			font.setColor(HSSFFont.COLOR_RED);
			style.setAlignment(CellStyle.ALIGN_LEFT);
			font.setFontHeightInPoints((short) 10);
			font.setBold(true);
			style.setFont(font);
		} else if ("link".equals(type)) {
			font.setUnderline(HSSFFont.U_SINGLE);
			font.setColor(IndexedColors.BLUE.getIndex());
			style.setFont(font);
		}
		return style;
	}

	/**
	 * Builds nodeName as id, ".", name and a type label from getNodeTypeName, which also stores
	 * nodeType. Manual nodes add handler names and a flow type; other handler nodes add handler
	 * names only. Example: review node N2 named "Approve" gives "N2.Approve(审批节点)".
	 */
	private void setNodeInfos(NodeDefinition nodeDef,
			Map<String, String> nodeInfo,NodeDefinition nextNode) {
		nodeInfo.put("nodeName", nodeDef.getId() + "."+ nodeDef.getName() + getNodeTypeName(nodeDef,nodeInfo,nextNode));

		// AbstractManualNode is checked first, so manual nodes never fall into the
		// AbstractHandlerNode branch.
		if (nodeDef instanceof AbstractManualNode) {
			AbstractManualNode handerNode = (AbstractManualNode) nodeDef;
			nodeInfo.put("handlerNames", handerNode.getHandlerNames());

			// 处理类型
			String typeName = "串行";
			// Process type 1 maps to parallel, 2 to joint review or sign, and any other value
			// stays serial.
			if (1 == handerNode
					.getProcessType()) {
				typeName = "并行";
			} else if (2 == handerNode
					.getProcessType()) {
				typeName = "会审/会签";
			}
			nodeInfo.put("processType", typeName);

		} else if (nodeDef instanceof AbstractHandlerNode) {
			AbstractHandlerNode handerNode = (AbstractHandlerNode) nodeDef;
			nodeInfo.put("handlerNames", handerNode.getHandlerNames());
		}
	}

	/**
	 * Maps the engine node type to a nodeType bucket (branch, draft, other) and a label. Automatic
	 * and parallel split nodes also append "-" and the name of the line leading to nextNode,
	 * falling back to nextNode's id and name when that line has no name.
	 */
	private static String getNodeTypeName(NodeDefinition nodeDef,Map<String, String> nodeInfo,NodeDefinition nextNode) {
		if ("autoBranchNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "branch");

			// Without a next node the label carries no line name.
			String nextName="";
			if(nextNode!=null){
				List<LineTransition> sransitions = nodeDef
						.getOutgoingTransitions();
				for (LineTransition line : sransitions) {
					NodeDefinition destination = line.getDestination();
					if (destination != null) {
						// Destinations are compared by reference, so nextNode must be the same
						// node object the transitions point to.
						if (nextNode == destination) {
							nextName = line.getName();
							break;
						}
					}
				}
				// Example: a split node whose line to N5 is unnamed gets "(并行分支)-N5." followed by
				// N5's name.
				nextName = "-" + (StringUtil.isNotNull(nextName) ? nextName:nextNode.getId()+"."+nextNode.getName());
			}
			return "(条件分支)".concat(nextName);
		} else if ("draftNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "draft");
			return "(起草节点)";
		} else if ("manualBranchNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "branch");
			return "(人工决策)";
		} else if ("splitNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "branch");

			String nextName="";
			if(nextNode!=null){
				List<LineTransition> sransitions = nodeDef
						.getOutgoingTransitions();
				for (LineTransition line : sransitions) {
					NodeDefinition destination = line.getDestination();
					if (destination != null) {
						if (nextNode == destination) {
							nextName = line.getName();
							break;
						}
					}
				}
				nextName = "-" + (StringUtil.isNotNull(nextName) ? nextName:nextNode.getId()+"."+nextNode.getName());
			}

			return "(并行分支)".concat(nextName);
		} else if ("joinNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "branch");
			return "(合并分支)";
		} else if ("reviewNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "other");
			return "(审批节点)";
		} else if ("signNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "other");
			return "(签字节点)";
		} else if ("sendNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "other");
			return "(抄送节点)";
		} else if ("robotNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "other");
			return "(机器人节点)";
		} else if ("startSubProcessNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "other");
			return "(开始子流程节点)";
		} else if ("recoverSubProcessNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "other");
			return "(结束子流程节点)";
		} else if ("endNode".equals(nodeDef.getType())) {
			nodeInfo.put("nodeType", "other");
			return "(结束节点)";
		}
		// Unknown types get no label and no nodeType, so formatNodeInfos leaves them out and
		// genWorkBook does not count them as branches.
		return "";
	}

	/**
	 * Splits a ";" path into node ids and looks each up in the definition; ids not found are
	 * dropped, and a blank path gives an empty list.
	 */
	private List<NodeDefinition> getNodesByPath(String path,ProcessDefinitionInfo pdInfo){
		List<NodeDefinition> nodes = new ArrayList<NodeDefinition>();
		if(StringUtil.isNotNull(path)){
			ProcessDefinition definition = pdInfo.getDefinition();
			String[] nodeIds = path.split(";");
			for(int i=0;i<nodeIds.length;i++){
				// 获取流程图中的节点
				NodeDefinition node = definition.findActivity(nodeIds[i]);
				if(node!=null){
					nodes.add(node);
				}
			}
			return nodes;
		}else{
			return nodes;
		}
	}

	/**
	 * Depth-first walk from node that records each path ending at the node with id "N3", as
	 * ";"-joined ids. The size check runs on entry, so up to 201 paths can be stored before
	 * recursion stops adding.
	 */
	private void getAllNodePath(List<String> paths,NodeDefinition node,String path){

		if(paths.size()>200){
			return;
		}

		// Reaching "N3" ends the path without a trailing ";", then returns without visiting its
		// children.
		if("N3".equals(node.getId())){
			path=path+"N3";
			paths.add(path);
			return;
		}

		// Every other node adds its id and ";" before its children are visited.
		path=path+node.getId()+";";
		List<NodeDefinition> childrens = getNodeChildrens(node);
		for(NodeDefinition no :childrens){

			// For branch-type nodes, a child whose "parent;child" pair already occurs in the
			// current path is skipped, so a loop back through the same branch line is walked once
			// per path.
			String group = node.getId()+";"+no.getId();
			// 如果子节点已经被遍历过，且该节点是分支节点则跳过该子节点
			if(path.contains(group)
					&& ("manualBranchNode".equals(node.getType())
							|| "splitNode".equals(node.getType())
							||"autoBranchNode".equals(node.getType())
							)){
				// Non-branch nodes have no such check; a walk that never reaches "N3" records
				// nothing.
				continue;
			}
			getAllNodePath(paths,no,path);
		}

		return;
	}

	/**
	 * Children follow the order of the node's outgoing transitions.
	 */
	private List<NodeDefinition> getNodeChildrens(NodeDefinition node){
		List<NodeDefinition> childrens = new ArrayList<NodeDefinition>();

		List<LineTransition> sransitions = node.getOutgoingTransitions();
		for(LineTransition line : sransitions){
			childrens.add(line.getDestination());
		}

		return childrens;
	}

	private String getTemplateType(String fdTemplateModelId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("modelId", fdTemplateModelId);
		LbpmTemplate template = (LbpmTemplate) this.accessManager.findFirst("LbpmTemplate.findTemplateTypeByTemplateModelId",params);
		if(template==null){
			return null;
		}
		return template.getFdType().toString();
	}

	/**
	 * Builds the debug text only when debug logging is on; each node is numbered from 1.
	 */
	private void _log(Map<String, Object> dataMap) {
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("id=" + dataMap.get("id"));
			sb.append(",modelSubject=" + dataMap.get("modelSubject"));
			sb.append(",moduleName=" + dataMap.get("moduleName"));
			sb.append(",useRight=" + dataMap.get("useRight"));
			sb.append(",maintainRight=" + dataMap.get("maintainRight"));
			sb.append(",readRight=" + dataMap.get("readRight"));

			List<Map<String, String>> nodeInfos = (List<Map<String, String>>) dataMap
					.get("nodeInfos");
			@SuppressWarnings("unused")
			int count = 0;
			sb.append("\n");
			for (Map<String, String> nodeInfo : nodeInfos) {
				sb.append((++count) + ":");
				sb.append(",handlerNames=" + nodeInfo.get("handlerNames"));
				sb.append(",nodeName=" + nodeInfo.get("nodeName"));
				sb.append(",processType=" + nodeInfo.get("processType"));
				sb.append(",nextNodeId=" + nodeInfo.get("nextNodeId"));
				sb.append(";");
			}

			logger.debug(sb.toString());
		}
	}

	/**
	 * Looked up from the Spring context by bean name on the first call to the getter and cached in
	 * this field.
	 */
	private IMainModelPerstenceService mainModelPerstenceService = null;

	public IMainModelPerstenceService getMainModelPerstenceService() {
		if (mainModelPerstenceService == null) {
			mainModelPerstenceService = (IMainModelPerstenceService) SpringBeanUtil
					.getBean("lbpmMainModelPerstenceService");
		}
		return mainModelPerstenceService;
	}

	/**
	 * Runs the engine's named queries and saves or updates engine entities for the privileger,
	 * handler and reader operations.
	 */
	private AccessManager accessManager;
	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	/**
	 * Returns null when the template or its model id or class name is blank; otherwise loads the
	 * main document by id and model class name.
	 */
	@Override
	public IBaseModel getMainModel(LbpmTemplate lbpmTemplate) throws Exception {
		if (lbpmTemplate == null || StringUtil.isNull(lbpmTemplate.getFdModelId())
				|| StringUtil.isNull(lbpmTemplate.getFdModelName())) {
			return null;
		}
		return findByPrimaryKey(lbpmTemplate.getFdModelId(), lbpmTemplate.getFdModelName(), true);
	}
}
