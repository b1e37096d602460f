/*
 * Links rule templates to a main document that implements ISysRuleTemplateModel, and carries them
 * between form and model while saving, updating, deleting and exporting them with that document.
 * Each method first checks the form or model type and does nothing for other types. Both
 * conversions reload the stored templates into the model through getCoreModels before copying. add
 * and update stamp every template with the owner's id and class name, which are the fdModelId and
 * fdModelName fields that exportData matches on to gather templates plus the rule sets and rules
 * they quote.
 */
package com.selnotix.kmss.sys.rule.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.common.service.IBaseCoreOuterService;
import com.selnotix.kmss.sys.rule.forms.ISysRuleTemplateForm;
import com.selnotix.kmss.sys.rule.model.ISysRuleTemplateModel;
import com.selnotix.kmss.sys.rule.model.SysRuleQuoteInfo;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.sys.rule.service.ISysRuleTemplateService;
import com.selnotix.kmss.util.AutoHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysRuleTemplateCoreServiceImp extends BaseCoreOuterServiceImp
		implements IBaseCoreOuterService {

	private static final Log logger = LogFactory
			.getLog(SysRuleTemplateCoreServiceImp.class);
	/**
	 * Injected through the setter below; every method delegates lookup and persistence to it.
	 */
	private ISysRuleTemplateService sysRuleTemplateService;

	public void setSysRuleTemplateService(
			ISysRuleTemplateService sysRuleTemplateService) {
		this.sysRuleTemplateService = sysRuleTemplateService;
	}

	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// Both arguments must be rule-template types; anything else is left untouched.
		if (!(form instanceof ISysRuleTemplateForm && model instanceof ISysRuleTemplateModel)) {
			return;
		}
		ISysRuleTemplateModel mainModel = (ISysRuleTemplateModel) model;
		ISysRuleTemplateForm mainForm = (ISysRuleTemplateForm) form;
		Map<String, String> keyAndIds = new HashMap<String, String>();
		AutoHashMap autoHashMap = mainForm
				.getSysRuleTemplateForms();
		if (autoHashMap != null) {
			Set keys = autoHashMap.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				keyAndIds.put(key, ((IExtendForm) autoHashMap.get(key)).getFdId());
			}
		}
		// Loads the templates already stored for this model before the form map is merged, so
		// convertFormMapToModelList works on that list rather than on whatever the model held
		// before.
		mainModel.setSysRuleTemplates(this.sysRuleTemplateService.getCoreModels(
				mainModel, null));
		convertFormMapToModelList(form, model,
				mainForm.getSysRuleTemplateForms(),
				mainModel.getSysRuleTemplates(), requestContext,
				sysRuleTemplateService);
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		if (!(form instanceof ISysRuleTemplateForm && model instanceof ISysRuleTemplateModel)) {
			return;
		}
		ISysRuleTemplateModel mainModel = (ISysRuleTemplateModel) model;
		ISysRuleTemplateForm mainForm = (ISysRuleTemplateForm) form;
		// Refreshes the model's templates from storage first so the form reflects saved data.
		mainModel.setSysRuleTemplates(this.sysRuleTemplateService.getCoreModels(
				mainModel, null));
		convertModelListToFormMap(mainForm.getSysRuleTemplateForms(),
				mainModel.getSysRuleTemplates(), requestContext,
				sysRuleTemplateService);
	}

	public void add(IBaseModel model) throws Exception {
		if (!(model instanceof ISysRuleTemplateModel)) {
			return;
		}
		ISysRuleTemplateModel mainModel = (ISysRuleTemplateModel) model;
		List<SysRuleTemplate> sysRuleTemplates = mainModel
				.getSysRuleTemplates();
		// A null or empty template list means there is nothing to save, not an error.
		if (sysRuleTemplates == null || sysRuleTemplates.isEmpty()) {
			return;
		}
		for (SysRuleTemplate sysRuleTemplate : sysRuleTemplates) {
			sysRuleTemplate.setFdModelId(mainModel.getFdId());
			// The owner type is recorded as the runtime class name, so exportData must be given
			// that same name as modelName to find these templates.
			sysRuleTemplate.setFdModelName(mainModel.getClass().getName());
			sysRuleTemplateService.add(sysRuleTemplate);
		}
	}

	public void update(IBaseModel model) throws Exception {
		if (!(model instanceof ISysRuleTemplateModel)) {
			return;
		}
		ISysRuleTemplateModel mainModel = (ISysRuleTemplateModel) model;
		List<SysRuleTemplate> sysRuleTemplates = mainModel
				.getSysRuleTemplates();
		if (sysRuleTemplates == null || sysRuleTemplates.isEmpty()) {
			return;
		}
		for (SysRuleTemplate sysRuleTemplate : sysRuleTemplates) {
			sysRuleTemplate.setFdModelId(mainModel.getFdId());
			sysRuleTemplate.setFdModelName(mainModel.getClass().getName());
			// Same stamping as in add, so templates keep pointing at their owner after an update.
			sysRuleTemplateService.update(sysRuleTemplate);
		}

	}

	public void delete(IBaseModel model) throws Exception {
		if (!(model instanceof ISysRuleTemplateModel)) {
			return;
		}
		// A failure here is logged and swallowed, so deleting the main document still proceeds.
		// The exception itself is logged with the message.
		try {
			ISysRuleTemplateModel mainModel = (ISysRuleTemplateModel) model;
			this.sysRuleTemplateService.deleteCoreModels(mainModel);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("规则机制内容删除失败！", e);
			}
		}
	}

	@Override
	public List<?> exportData(String id, String modelName) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
        // Matches templates by owner id and owner class name together.
        hqlInfo.setWhereBlock("fdModelId = :modelId and  fdModelName = :modelName");
        hqlInfo.setParameter("modelId", id);
        hqlInfo.setParameter("modelName", modelName);
        List rtn = new ArrayList();
        List<SysRuleTemplate> temps =  this.sysRuleTemplateService.findList(hqlInfo);
        // The result mixes types: all templates first, then for each quote its rule set, its rule
        // and the rule set behind its template entry, whichever are present; nothing removes
        // repeats, so one rule set can appear more than once.
        rtn.addAll(temps);
        for(SysRuleTemplate sysRuleTemplate :temps){
        	List<SysRuleQuoteInfo> sysRuleQuoteInfos = sysRuleTemplate.getSysRuleQuoteInfos();
        	for(SysRuleQuoteInfo sysRuleQuoteInfo : sysRuleQuoteInfos){
        		if(sysRuleQuoteInfo.getSysRuleSetDoc()!=null){
        			rtn.add(sysRuleQuoteInfo.getSysRuleSetDoc());
        		}
        		if(sysRuleQuoteInfo.getSysRuleSetRule()!=null){
        			rtn.add(sysRuleQuoteInfo.getSysRuleSetRule());
        		}
        		
        		if(sysRuleQuoteInfo.getSysRuleTemplateEntry()!=null){
        			// Adds the template entry's rule set, not the entry itself.
        			rtn.add(sysRuleQuoteInfo.getSysRuleTemplateEntry().getSysRuleSetDoc());
        		}
        	}
        }
        return rtn;
	}

}
