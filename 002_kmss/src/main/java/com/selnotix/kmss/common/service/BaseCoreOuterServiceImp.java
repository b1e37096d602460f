package com.selnotix.kmss.common.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.module.util.ModuleCenter;
import com.selnotix.kmss.util.ModelUtil;

/**
 * Base of the mechanism services: a mechanism does nothing for an event it does not override;
 * add and update both go through save.
 */
public class BaseCoreOuterServiceImp implements IBaseCoreOuterService {

	@Override
	public void add(IBaseModel model) throws Exception {
		save(model);
	}

	@Override
	public void update(IBaseModel model) throws Exception {
		save(model);
	}

	/** Saves the mechanism's part of a document that was added or updated. */
	protected void save(IBaseModel model) throws Exception {
	}

	@Override
	public void delete(IBaseModel model) throws Exception {
	}

	@Override
	public void deleteSoft(IBaseModel model) throws Exception {
	}

	@Override
	public void update2Recover(IBaseModel model) throws Exception {
	}

	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
	}

	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
	}

	/** A copy's form is filled as the form of the document itself. */
	@Override
	public void cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		convertModelToForm(form, model, requestContext);
	}

	@Override
	public void initFormSetting(IExtendForm mainForm, String mainKey, IBaseModel settingModel,
			String settingKey, RequestContext requestContext) throws Exception {
	}

	@Override
	public void initModelSetting(IBaseModel mainModel, String mainKey, IBaseModel settingModel,
			String settingKey) throws Exception {
	}

	/**
	 * Ties the mechanism's form and model (either may be null) to the main document: its id and
	 * model class name become their fdModelId and fdModelName.
	 */
	protected void associateMech2Main(IBaseModel mainModel, IExtendForm mechForm,
			IBaseModel mechModel) {
		String modelName = ModelUtil.getModelClassName(mainModel);
		if (mechForm instanceof BaseCoreInnerForm) {
			((BaseCoreInnerForm) mechForm).setFdModelId(mainModel.getFdId());
			((BaseCoreInnerForm) mechForm).setFdModelName(modelName);
		}
		if (mechModel instanceof IBaseCoreInnerModel) {
			((IBaseCoreInnerModel) mechModel).setFdModelId(mainModel.getFdId());
			((IBaseCoreInnerModel) mechModel).setFdModelName(modelName);
		}
	}

	@Override
	public List<?> exportData(String id, String modelName) throws Exception {
		return new ArrayList<Object>();
	}

	/**
	 * Converts the mechanism forms of the main form, kept by fdKey, onto the mechanism models of
	 * the main model: a form goes onto the model of its key, or onto a new model that is added to
	 * the list. Models of keys the form map lacks stay as they are.
	 */
	@SuppressWarnings("unchecked")
	protected void convertFormMapToModelList(IExtendForm mainForm, IBaseModel mainModel,
			Map formMap, List modelList, RequestContext requestContext, IBaseService service)
			throws Exception {
		if (formMap == null || modelList == null) {
			return;
		}
		for (Object key : new ArrayList<Object>(formMap.keySet())) {
			IExtendForm form = (IExtendForm) formMap.get(key);
			if (form == null) {
				continue;
			}
			IBaseModel model = null;
			for (Object item : modelList) {
				if (key.equals(ModuleCenter.enhanceBean(item).getProperty("fdKey"))) {
					model = (IBaseModel) item;
					break;
				}
			}
			ModuleCenter.enhanceBean(form).setProperty("fdKey", key);
			associateMech2Main(mainModel, form, model);
			IBaseModel result = service.convertFormToModel(form, model, requestContext);
			if (model == null && result != null) {
				ModuleCenter.enhanceBean(result).setProperty("fdKey", key);
				associateMech2Main(mainModel, form, result);
				modelList.add(result);
			}
		}
	}

	/** Converts each mechanism model of the list into the form map, under the model's fdKey. */
	@SuppressWarnings("unchecked")
	protected void convertModelListToFormMap(Map formMap, List modelList,
			RequestContext requestContext, IBaseService service) throws Exception {
		if (formMap == null || modelList == null) {
			return;
		}
		for (Object item : modelList) {
			Object key = ModuleCenter.enhanceBean(item).getProperty("fdKey");
			if (key != null) {
				formMap.put(key, service.convertModelToForm((IExtendForm) formMap.get(key),
						(IBaseModel) item, requestContext));
			}
		}
	}
}
