/*
 * Keeps the workflow template records that belong to a main document in step with that document.
 * It deletes them with the document, loads its non-deleted templates into the form's template map,
 * writes that map back to the model, and stamps the owner id and class on save. It also seeds a
 * new form's template type and flow XML from request data, and exports templates together with
 * their latest process definitions. Every entry point first checks that the form or model
 * implements the template interfaces and returns silently if it does not. The load and convert
 * paths share one step: they replace the model's template list with the filtered records from the
 * template service before calling the inherited list/map converters.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmTemplateModel;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmTemplateForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateCoreService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作流流程模板信息扩展服务类
 */
public class LbpmTemplateCoreServiceImp extends BaseCoreOuterServiceImp
		implements ILbpmTemplateCoreService {

	private static final Logger logger = LoggerFactory.getLogger(LbpmTemplateCoreServiceImp.class);
	/**
	 * Template service used to look up, delete and update the template records owned by a main
	 * model.
	 */
	private ILbpmTemplateService lbpmTemplateService;
	/**
	 * Process definition service used to fetch the latest flow XML for new forms and the
	 * definition entities for export.
	 */
	private InternalProcessDefinitionService internalProcessDefinitionService;
	public void setLbpmTemplateService(ILbpmTemplateService lbpmTemplateService) {
		this.lbpmTemplateService = lbpmTemplateService;
	}
	public void setInternalProcessDefinitionService(
			InternalProcessDefinitionService internalProcessDefinitionService) {
		this.internalProcessDefinitionService = internalProcessDefinitionService;
	}
	/**
	 * Deletes every record the service returns for this model, including ones already flagged as
	 * deleted, because it uses the raw list rather than the filtered getCoreModels.
	 */
	public void delete(IBaseModel model) throws Exception {
		if (!(model instanceof ISysLbpmTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的流程模板信息记录");
		}
		List<?> results = lbpmTemplateService.getCoreModels(model, null);
		for (int i = 0; i < results.size(); i++) {
			LbpmTemplate lbpmTemplate = (LbpmTemplate) results.get(i);
			lbpmTemplateService.delete(lbpmTemplate);
		}
	}

	/**
	 * Builds a new list with only the records whose delete flag is false, so an owner with no live
	 * templates gets an empty list, not null.
	 */
	private List<LbpmTemplate> getCoreModels(ISysLbpmTemplateModel mainModel)
			throws Exception {
		List<LbpmTemplate> rtn = new ArrayList<LbpmTemplate>();
		List<?> results = lbpmTemplateService.getCoreModels(mainModel, null);
		for (int i = 0; i < results.size(); i++) {
			LbpmTemplate lbpmTemplate = (LbpmTemplate) results.get(i);
			// 只获取未删除的流程模板记录
			if (!lbpmTemplate.getFdIsDelete()) {
				rtn.add(lbpmTemplate);
			}
		}
		return rtn;
	}

	/**
	 * Used when copying a document: after the normal model-to-form conversion, each template form
	 * gets a fresh id and is re-pointed at the main form's id and model class, so the copy carries
	 * none of the source records' ids.
	 */
	public void cloneModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		if (!(form instanceof ISysLbpmTemplateForm
				&& model instanceof ISysLbpmTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将流程模板信息从Model中clone并转成Form");
		}
		ISysLbpmTemplateForm mainForm = (ISysLbpmTemplateForm) form;
		ISysLbpmTemplateModel mainModel = (ISysLbpmTemplateModel) model;
		// The model's list is replaced with the live records first, so the conversion below works
		// from persisted data and not from whatever list the model already held.
		mainModel.setSysWfTemplateModels(getCoreModels(mainModel));
		// 流程模板信息的Model转成字典类型
		convertModelListToFormMap(mainForm.getSysWfTemplateForms(),
				mainModel.getSysWfTemplateModels(), requestContext,
				lbpmTemplateService);
		// 为复制出的表单生成新ID，并关联到当前主表单
		AutoHashMap formMap = mainForm.getSysWfTemplateForms();
		Iterator<?> entrys = formMap.entrySet().iterator();
		while (entrys.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) entrys.next();
			IExtendForm extendForm = (IExtendForm) entry.getValue();
			// A new id per entry means saving the copy creates separate template records.
			extendForm.setFdId(IDGenerator.generateID());
			if (extendForm instanceof BaseCoreInnerForm) {
				BaseCoreInnerForm coreForm = (BaseCoreInnerForm) extendForm;
				coreForm.setFdModelId(mainForm.getFdId());
				coreForm.setFdModelName(mainForm.getModelClass().getName());
			}
			// 复制出的流程模板标记为已修改
			if (extendForm instanceof LbpmTemplateForm) {
				LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) extendForm;
				lbpmTemplateForm.setFdIsModified("true");
			}
		}
	}

	/**
	 * Refreshes the model's template list from storage before the inherited converter writes the
	 * form map into it, so it operates on the current non-deleted records.
	 */
	public void convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		if (!(form instanceof ISysLbpmTemplateForm
				&& model instanceof ISysLbpmTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将流程模板信息从Form转成Model");
		}
		ISysLbpmTemplateForm mainForm = (ISysLbpmTemplateForm) form;
		ISysLbpmTemplateModel mainModel = (ISysLbpmTemplateModel) model;
		mainModel.setSysWfTemplateModels(getCoreModels(mainModel));
		convertFormMapToModelList(form, model,
				mainForm.getSysWfTemplateForms(),
				mainModel.getSysWfTemplateModels(), requestContext,
				lbpmTemplateService);
	}

	/**
	 * Same loading step as cloneModelToForm, but ids and owner links are kept as they are.
	 */
	public void convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestContext) throws Exception {
		if (!(form instanceof ISysLbpmTemplateForm
				&& model instanceof ISysLbpmTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将流程模板信息从Model转成Form");
		}
		ISysLbpmTemplateForm mainForm = (ISysLbpmTemplateForm) form;
		ISysLbpmTemplateModel mainModel = (ISysLbpmTemplateModel) model;
		mainModel.setSysWfTemplateModels(getCoreModels(mainModel));
		convertModelListToFormMap(mainForm.getSysWfTemplateForms(),
				mainModel.getSysWfTemplateModels(), requestContext,
				lbpmTemplateService);
	}

	/**
	 * Reads a map keyed by class name from the request attribute "_init_template_setting" and
	 * takes its template and process definition entries. The form for mainKey must already exist
	 * in the template form map, because it is cast and used with no null check. A clientType other
	 * than -1 is treated as a mobile client.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void initFormSetting(IExtendForm form, String mainKey,
			IBaseModel settingModel, String settingKey,
			RequestContext requestContext) throws Exception {
		if (!(form instanceof ISysLbpmTemplateForm)) {
			return;
		}
		Object models = requestContext.getAttribute("_init_template_setting");
		int clientType = MobileUtil.getClientType(requestContext);
		boolean isInitFdType = false;
		if (models != null) {
			Map<String, Object> modelMap = (HashMap<String, Object>) models;
			IBaseModel template = (IBaseModel) modelMap
					.get(LbpmTemplate.class.getName());
			if (template != null && template instanceof LbpmTemplate) {
				LbpmTemplate lbpmTemplate = (LbpmTemplate) template;
				ISysLbpmTemplateForm mainForm = (ISysLbpmTemplateForm) form;
				AutoHashMap sysWfTemplateForms = mainForm
						.getSysWfTemplateForms();
				LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) sysWfTemplateForms
						.get(mainKey);
				// A form seeded from a setting template starts out unmodified.
				lbpmTemplateForm.setFdIsModified("false");
				boolean isMobile = false;
				isInitFdType = true;
				// 移动端判断下
				if (clientType != -1) {
					isMobile = true;
					// 通过手机新建的类型必须为自由流
					lbpmTemplateForm.setFdType(LbpmTemplate.FREEFLOW_TEMPLATE
							+ "");
				} else {
					lbpmTemplateForm.setFdType(lbpmTemplate.getFdType() + "");
				}
				// Desktop clients always load the flow XML. Mobile clients load it only when the
				// source template is itself free flow. For example, a mobile client with a
				// default-type source gets fdType free flow and no flow content, while a mobile
				// client with a free-flow source gets both.
				if (!isMobile || (isMobile && lbpmTemplate
						.getFdType().intValue() == LbpmTemplate.FREEFLOW_TEMPLATE)) {
					// 加载流程定义
					IBaseModel definition = (IBaseModel) modelMap
							.get(LbpmProcessDefinition.class.getName());
					if (definition != null
							&& definition instanceof LbpmProcessDefinition) {
						LbpmProcessDefinition lbpmProcessDefinition = (LbpmProcessDefinition) definition;
						// The detail XML of the latest version of the given definition becomes the
						// form's flow content.
						ProcessDefinitionInfo info = internalProcessDefinitionService
								.getLastDefinitionByDefinition(lbpmProcessDefinition);
						String detailDefinitionXml = info
								.getDetailDefinitionXml();
						lbpmTemplateForm.setFdFlowContent(detailDefinitionXml);
					}
				}
			}
		}
		// Fallback used when there is no setting map on the request or it holds no LbpmTemplate:
		// mobile clients get free flow, all others get the default type, and no flow content is
		// set.
		if (!isInitFdType) {
			ISysLbpmTemplateForm mainForm = (ISysLbpmTemplateForm) form;
			AutoHashMap sysWfTemplateForms = mainForm.getSysWfTemplateForms();
			LbpmTemplateForm lbpmTemplateForm = (LbpmTemplateForm) sysWfTemplateForms
					.get(mainKey);
			if (clientType != -1) {
				lbpmTemplateForm.setFdType(LbpmTemplate.FREEFLOW_TEMPLATE + "");
			} else {
				lbpmTemplateForm.setFdType(LbpmTemplate.DEFAULT_TEMPLATE + "");
			}
		}
	}

	/**
	 * A null list means nothing was converted onto the model, so nothing is written. Each template
	 * is stamped with the main model's id and class name and then passed to update, not add.
	 */
	public void save(IBaseModel model) throws Exception {
		if (!(model instanceof ISysLbpmTemplateModel)) {
			return;
		}
		ISysLbpmTemplateModel mainModel = (ISysLbpmTemplateModel) model;
		List<LbpmTemplate> lbpmTemplates = mainModel.getSysWfTemplateModels();
		if (lbpmTemplates == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("保存相关的流程模板设置信息");
		}
		for (LbpmTemplate lbpmTemplate : lbpmTemplates) {
			lbpmTemplate.setFdModelId(model.getFdId());
			lbpmTemplate.setFdModelName(ModelUtil.getModelClassName(model));
			lbpmTemplateService.update(lbpmTemplate);
		}
	}

	/**
	 * The id is first tried as a template primary key. If that finds a template, only its latest
	 * definition entity is returned. If not, the id is taken as an owner model id, and the list
	 * holds all matching templates first, then one definition entity per template in the same
	 * order.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<?> exportData(String id, String modelName) throws Exception {
		List rtnList = new ArrayList();
		LbpmTemplate lbpmTemplate = (LbpmTemplate) lbpmTemplateService
				.findByPrimaryKey(id, null, true);
		if (lbpmTemplate == null) {// 非id即modelId，即模块的导出流程，需要获取对应的流程模板id
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"fdModelId = :modelId and fdModelName = :modelName");
			hqlInfo.setParameter("modelId", id);
			hqlInfo.setParameter("modelName", modelName);
			List<?> templates = lbpmTemplateService.findValue(hqlInfo);
			rtnList.addAll(templates);
			for (int i = 0; i < templates.size(); i++) {
				LbpmTemplate template = (LbpmTemplate) templates.get(i);
				InternalProcessDefinitionInfo internalProcessDefinitionInfo = null;
				// A template that references a common template takes its definition from that
				// common template's id instead of its own.
				if (template.getFdCommon() == null) {
					internalProcessDefinitionInfo = internalProcessDefinitionService
							.getDefinitionByDefinitionTemplateId(
									template.getFdId());
				} else {
					internalProcessDefinitionInfo = internalProcessDefinitionService
							.getDefinitionByDefinitionTemplateId(
									template.getFdCommon().getFdId());
				}
				// A failure for one template is logged and skipped, so the export continues and
				// that template's definition is simply absent from the list.
				try{
					rtnList.add(
							internalProcessDefinitionInfo.getLast().getDefinitionEntity());
				}catch(Exception e){
					logger.error("导出业务模板的流程定义时出现错误，对应的模板id为："+ id +"，modelName为："+   modelName, e);
				}
			}
			return rtnList;
		} else {
			InternalProcessDefinitionInfo internalProcessDefinitionInfo = internalProcessDefinitionService
					.getDefinitionByDefinitionTemplateId(
							lbpmTemplate.getFdId());
			try{
				rtnList.add(
						internalProcessDefinitionInfo.getLast().getDefinitionEntity());
			}catch(Exception e){
				logger.error("导出通用流程模板的流程定义时出现错误，对应的模板id为："+ id +"，modelName为："+   modelName, e);
			}
		}
		return rtnList;
	}

}
