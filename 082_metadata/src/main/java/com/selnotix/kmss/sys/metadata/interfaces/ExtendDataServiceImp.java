/*
 * Builds, converts and saves forms and models whose extension fields are handled by a metadata
 * service. initFormSetting creates a model from the request and lets the metadata service read its
 * settings. It then converts the model to a form and caches the model in the request context, so a
 * later add through the same context reuses it. Both conversion directions run the base conversion
 * first and then let the metadata service map extension fields. add and update recompute extension
 * fields through the DAO only when it implements IExtendDataDao.
 */
package com.selnotix.kmss.sys.metadata.interfaces;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.metadata.service.ISysMetadataService;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendDataServiceImp extends BaseServiceImp implements
		IExtendDataService {

	/**
	 * Request-context key under which initFormSetting leaves the model for add to pick up.
	 */
	private static final String MAIN_MODEL_CACHE = "EXTENDDATASERVICE_MAIN_MODEL_CACHE";

	protected ISysMetadataService sysMetadataService = null;

	private static Logger logger = LoggerFactory
			.getLogger(ExtendDataServiceImp.class);

	@Override
	public IExtendForm initFormSetting(IExtendForm form,
			RequestContext requestContext) throws Exception {
		IBaseModel model = initModelSetting(requestContext);
		// When the model builder yields null, the given form comes back unchanged (possibly null)
		// and nothing is cached.
		if (model == null) {
			return form;
		}
		if (form == null) {
			// The form type comes from the model, so a null form is replaced by the model's own
			// form class.
			form = (IExtendForm) model.getFormClass().newInstance();
		}
		sysMetadataService.readModelSetting(model, requestContext);

		// 转化表单设置
		ConvertorContext convertorContext = new ConvertorContext();
		convertorContext.setBaseService(this);
		convertorContext.setObjMap(new HashMap());
		convertorContext.setRequestContext(requestContext);
		convertBizModelToForm(form, model, convertorContext);

		initCoreServiceFormSetting(form, model, requestContext);

		// The model is cached only after conversion and the subclass hook have finished without
		// throwing.
		requestContext.setAttribute(MAIN_MODEL_CACHE, model);

		return form;
	}

	@Override
	public IBaseModel initModelSetting(RequestContext requestContext)
			throws Exception {
		IBaseModel model = initBizModelSetting(requestContext);
		if (model != null) {
			// A non-empty fdId request parameter becomes the new model's id, e.g. fdId=abc gives a
			// model with id abc; a missing or empty one leaves the id the model already had.
			String id = requestContext.getParameter("fdId");
			if (StringUtil.isNotNull(id)) {
				model.setFdId(id);
			}
			sysMetadataService.initModelSetting(requestContext, model);
		}
		return model;
	}

	@Override
	protected IBaseModel convertBizFormToModel(IExtendForm form,
			IBaseModel model, ConvertorContext convertorContext)
			throws Exception {
		// The base mapping runs first, so the metadata service sees a model whose ordinary fields
		// are already filled.
		model = super.convertBizFormToModel(form, model, convertorContext);
		sysMetadataService.convertFormToModel(form, model,
				convertorContext.getRequestContext());
		return model;
	}

	@Override
	protected IExtendForm convertBizModelToForm(IExtendForm form,
			IBaseModel model, ConvertorContext convertorContext)
			throws Exception {
		form = super.convertBizModelToForm(form, model, convertorContext);
		sysMetadataService.convertModelToForm(form, model,
				convertorContext.getRequestContext());
		return form;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext)
			throws Exception {
		// 优先获取缓存的对象（在initFormSetting中创建的对象）
		IBaseModel model = (IBaseModel) requestContext
				.getAttribute(MAIN_MODEL_CACHE);
		// Falls back to a fresh model when initFormSetting did not run on this context or returned
		// before caching.
		if (model == null) {
			model = initModelSetting(requestContext);
		}
		UserOperHelper.logAdd(getModelName());
		model = convertFormToModel(form, model, requestContext);
		return add(model);
	}

	/**
	 * Extension fields are recomputed before the base add persists; with a DAO that is not an
	 * IExtendDataDao this is just the base add.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// 计算扩展字段的值
		if (getBaseDao() instanceof IExtendDataDao) {
			((IExtendDataDao) getBaseDao()).recalculateExtendFields(modelObj);
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// 计算扩展字段的值
		if (getBaseDao() instanceof IExtendDataDao) {
			((IExtendDataDao) getBaseDao()).recalculateExtendFields(modelObj);
		}
		super.update(modelObj);
	}

	/**
	 * Does nothing when the DAO is not an IExtendDataDao; the entity itself is never deleted here.
	 */
	public void deleteExtendData(IBaseModel modelObj) throws Exception {
		if (getBaseDao() instanceof IExtendDataDao) {
			((IExtendDataDao) getBaseDao()).deleteExtendData(modelObj);
		}
	}

	protected IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// Default model is a new instance of the class named by getModelName, so that class needs
		// a public no-argument constructor.
		return (IBaseModel) ClassUtils.forName(getModelName()).newInstance();
	}

	/**
	 * Empty hook, run after conversion, for subclasses to add more to the form.
	 */
	protected void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {
	}

	public void setSysMetadataService(ISysMetadataService sysMetadataService) {
		this.sysMetadataService = sysMetadataService;
	}

}
