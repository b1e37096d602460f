/*
 * Loads an application model's main form template and saves multi-language content onto it.
 * updateMultiLangByNative writes the same content onto the main template, each sub-form and each
 * one's latest history entry. It then refreshes the language cache keyed by the main form's file
 * name and writes an operation log naming the model and its application. Both services are fetched
 * from the Spring context on first use if not set.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppFormLangService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.EditionManager;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.service.SysFormDictTreeVarService;
import com.selnotix.kmss.sys.xform.util.LangCacheManager;
import com.selnotix.kmss.sys.xform.util.LangUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.List;

public class ModelingAppFormLangServiceImp extends ModelingOperLogBaseService implements IModelingAppFormLangService {

	protected SysFormDictTreeVarService sysFormDictTreeVarService;
	protected IModelingAppModelService modelingAppModelService;

	protected SysFormDictTreeVarService getSysFormDictTreeVarService() {
		if (sysFormDictTreeVarService == null) {
			sysFormDictTreeVarService = (SysFormDictTreeVarService) SpringBeanUtil.getBean("sysFormDictVarTree");
		}
		return sysFormDictTreeVarService;
	}
	
	protected IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	@Override
	public BaseFormTemplate findXFormTemplateByModelId(String fdModelId) throws Exception {
		return getSysFormDictTreeVarService().getFormByTempId(fdModelId, "template");
	}

	@Override
	public void updateMultiLangByNative(IExtendForm form, RequestContext requestContext) throws Exception {
		SysFormTemplateForm sysFormTemplateForm = (SysFormTemplateForm) form;
		String fdMultiLangContent = sysFormTemplateForm.getFdMultiLangContent();
		String fdModelId = sysFormTemplateForm.getFdModelId();
		// The template is located by the model id carried in the submitted form, and sub-forms
		// receive the same content string as the main form.
		SysFormTemplate xformTemplate = (SysFormTemplate) findXFormTemplateByModelId(fdModelId);
		// 设置主表单多语言信息
		setXFormMultiLang(xformTemplate, fdMultiLangContent);
		// 设置子表单多语言信息
		List<SysFormTemplate> subForms = xformTemplate.getFdSubForms();
		for (int i = 0; i < subForms.size(); i++) {
			SysFormTemplate subForm = subForms.get(i);
			setXFormMultiLang(subForm, fdMultiLangContent);
		}
		// 将信息传入Cache
		LangCacheManager.putCache(xformTemplate.getFdFormFileName(), LangUtil.convertStringToMap(fdMultiLangContent));
		// The model is loaded by the same id only to supply the names and application fields for
		// the operation log.
		ModelingAppModel appModel = (ModelingAppModel) getModelingAppModelService().findByPrimaryKey(fdModelId);
		OperLogUtil.log(fdModelId, appModel.getFdName(), "update", OperLogUtil.getModuleSimpleName(xformTemplate), appModel.getFdApplication().getFdId(),
				appModel.getFdApplication().getFdName(), fdModelId, appModel.getFdName());
	}

	/**
	 * 设置主表单和子表单的多语言信息
	 * 
	 * @param xformTemplate
	 * @param fdMultiLangContent
	 */
	private void setXFormMultiLang(SysFormTemplate xformTemplate, String fdMultiLangContent) {
		// 设置主表单数据
		xformTemplate.setFdMultiLangContent(fdMultiLangContent);
		// 更新最新的版本信息
		SysFormTemplateHistory lastHistory = (SysFormTemplateHistory) EditionManager
				.getLastHistory(xformTemplate.getHbmHistries());
		// The newest history entry gets the same content, so the template and its latest edition
		// stay in step.
		lastHistory.setFdMultiLangContent(fdMultiLangContent);
	}

}
