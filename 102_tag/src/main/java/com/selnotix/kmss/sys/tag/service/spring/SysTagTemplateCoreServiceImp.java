/*
 * Keeps the tag template settings attached to a host model in step with its form. Both conversion
 * methods first reload the model's template list from sysTagTemplateService, then use the
 * inherited helpers to copy between that list and the form's template form map. save normalises
 * each template's tag names, stamps it with the host's id and class name, and updates it. delete
 * removes the templates through the same service. Every method returns without effect when the
 * form or model does not implement the tag template interfaces.
 */
package com.selnotix.kmss.sys.tag.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagTemplateCoreService;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagTemplateForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagTemplateModel;
import com.selnotix.kmss.sys.tag.model.SysTagTemplate;
import com.selnotix.kmss.sys.tag.service.ISysTagTemplateService;
import com.selnotix.kmss.util.ModelUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysTagTemplateCoreServiceImp extends BaseCoreOuterServiceImp
		implements ISysTagTemplateCoreService {
	private ISysTagTemplateService sysTagTemplateService;

	/**
	 * 设置 sysTagTemplateService
	 */
	public void setSysTagTemplateService(
			ISysTagTemplateService sysTagTemplateService) {
		this.sysTagTemplateService = sysTagTemplateService;
	}

	private static final Log logger = LogFactory
			.getLog(SysTagTemplateCoreServiceImp.class);

	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext)
			throws Exception {
		// This type guard lets the hook run for any host model; only forms and models that
		// implement the tag template interfaces are touched.
		if (!(form instanceof ISysTagTemplateForm)
				|| (!(model instanceof ISysTagTemplateModel))) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将标签机制设置从Form转成Model");
		}
		ISysTagTemplateForm mainForm = (ISysTagTemplateForm) form;
		ISysTagTemplateModel mainModel = (ISysTagTemplateModel) model;
		// The stored templates are reloaded before merging, so the form data is applied to the
		// list that getCoreModels returns rather than to whatever list the model held before.
		mainModel.setSysTagTemplates(sysTagTemplateService.getCoreModels(
				mainModel, null));
		convertFormMapToModelList(form, model,
				mainForm.getSysTagTemplateForms(), mainModel
						.getSysTagTemplates(), requestContext,
				sysTagTemplateService);

	}

	public void save(IBaseModel model) throws Exception {
		if (!(model instanceof ISysTagTemplateModel)) {
			return;
		}
		ISysTagTemplateModel settingModel = (ISysTagTemplateModel) model;
		List settingList = settingModel.getSysTagTemplates();
		// A null list means nothing was converted into the model, so there is nothing to save.
		if (settingList == null) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("保存相关的标签设置信息");
		}
		for (int i = 0; i < settingList.size(); i++) {
			// Elements must be SysTagTemplate instances, or this cast throws ClassCastException.
			SysTagTemplate setting = (SysTagTemplate) settingList.get(i);
			String fdTagNames = setting.getFdTagNames() == null ? ""
					: setting.getFdTagNames();
			// Trims the names, then collapses runs of ';' and of full-width '；' into a single ';',
			// so " a;;b；；c " becomes "a;b;c"; a null name becomes "".
			String tagNames = fdTagNames.trim();
			tagNames = tagNames.replaceAll(";+", ";");
			tagNames = tagNames.replaceAll("；+", ";");
			tagNames = tagNames.replaceAll(";+", ";");
			setting.setFdTagNames(tagNames);
			// Ties each template to its host by the host's id and model class name before the
			// update.
			setting.setFdModelId(model.getFdId());
			setting
					.setFdModelName(ModelUtil.getModelClassName(model));
			sysTagTemplateService.update(setting);
		}

	}

	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext)
			throws Exception {
		if (!(form instanceof ISysTagTemplateForm)
				|| (!(model instanceof ISysTagTemplateModel))) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将标签设置信息从Model转成Form");
		}
		ISysTagTemplateForm mainForm = (ISysTagTemplateForm) form;
		ISysTagTemplateModel mainModel = (ISysTagTemplateModel) model;
		mainModel.setSysTagTemplates(sysTagTemplateService.getCoreModels(
				mainModel, null));
		convertModelListToFormMap(mainForm.getSysTagTemplateForms(), mainModel
				.getSysTagTemplates(), requestContext,
				sysTagTemplateService);

	}

	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext)
			throws Exception {
		if (!(model instanceof ISysTagTemplateModel)
				|| (!(form instanceof ISysTagTemplateForm))) {
			return;
		}
		ISysTagTemplateForm mainForm = (ISysTagTemplateForm) form;
		ISysTagTemplateModel mainModel = (ISysTagTemplateModel) model;
		// Performs the same reload and copy as convertModelToForm, without the debug log.
		mainModel.setSysTagTemplates(sysTagTemplateService.getCoreModels(
				mainModel, null));
		convertModelListToFormMap(mainForm.getSysTagTemplateForms(), mainModel
				.getSysTagTemplates(), requestContext,
				sysTagTemplateService);
	}

	public void delete(IBaseModel model) throws Exception {
		if (!(model instanceof ISysTagTemplateModel)) {
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关的标签信息");
		}
		sysTagTemplateService.deleteCoreModels(model);

	}

}
