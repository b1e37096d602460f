package com.selnotix.kmss.common.service;

import java.beans.PropertyDescriptor;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Hibernate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.convertor.IFormToModelConvertor;
import com.selnotix.kmss.common.convertor.IModelToFormConvertor;
import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.exception.FormModelConvertException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.recycle.model.ISysRecycleModel;
import com.selnotix.kmss.sys.recycle.util.SysRecycleUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

/**
 * The service of one model class: reads and writes through its DAO (Spring property baseDao),
 * tells the mechanism services (dispatchCoreService) of each add, update and delete, and
 * converts forms and models property by property: a property the property map does not name is
 * copied to the property of the same name when the other side can take it, the named ones go
 * through their convertors in the map's order.
 */
public class BaseServiceImp implements IBaseService {

	private static final Logger logger = LoggerFactory.getLogger(BaseServiceImp.class);

	private IBaseDao baseDao;

	protected ICoreOuterService dispatchCoreService;

	@Override
	public IBaseDao getBaseDao() {
		return baseDao;
	}

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public void setDispatchCoreService(ICoreOuterService dispatchCoreService) {
		this.dispatchCoreService = dispatchCoreService;
	}

	@Override
	public String getModelName() {
		return getBaseDao().getModelName();
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String id = getBaseDao().add(modelObj);
		if (dispatchCoreService != null) {
			dispatchCoreService.add(modelObj);
		}
		return id;
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		UserOperHelper.logAdd(getModelName());
		IBaseModel model = convertFormToModel(form, null, requestContext);
		endLogConvert();
		return add(model);
	}

	/** Ends the operation log's conversion that logAdd/logUpdate began (a logged request has one). */
	private static void endLogConvert() {
		if (UserOperHelper.hasLogContext()) {
			UserOperHelper.setConvertOver();
		}
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		getBaseDao().update(modelObj);
		if (dispatchCoreService != null) {
			dispatchCoreService.update(modelObj);
		}
	}

	@Override
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		UserOperHelper.logUpdate(getModelName());
		IBaseModel model = convertFormToModel(form, null, requestContext);
		endLogConvert();
		update(model);
	}

	/**
	 * Moves the model to the recycle bin when the bin is on for its class, else deletes it for
	 * good.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		UserOperHelper.logDelete(modelObj);
		if (modelObj instanceof ISysRecycleModel && SysRecycleUtil
				.isEnableSoftDelete(Hibernate.getClass(modelObj).getName())) {
			deleteSoft(modelObj);
		} else {
			deleteHard(modelObj);
		}
	}

	/** The mechanism services are told before the model is deleted. */
	@Override
	public void deleteHard(IBaseModel modelObj) throws Exception {
		if (dispatchCoreService != null) {
			dispatchCoreService.delete(modelObj);
		}
		getBaseDao().delete(modelObj);
	}

	/** Marks the model deleted (by the current user, now) and tells the mechanism services. */
	public void deleteSoft(IBaseModel modelObj) throws Exception {
		ISysRecycleModel model = (ISysRecycleModel) modelObj;
		model.setDocDeleteFlag(1);
		model.setDocDeleteTime(new Date());
		model.setDocDeleteBy(UserUtil.getUser());
		getBaseDao().update(modelObj);
		if (dispatchCoreService != null) {
			dispatchCoreService.deleteSoft(modelObj);
		}
	}

	@Override
	public void update2Recover(IBaseModel modelObj) throws Exception {
		ISysRecycleModel model = (ISysRecycleModel) modelObj;
		model.setDocDeleteFlag(0);
		model.setDocDeleteTime(null);
		model.setDocDeleteBy(null);
		getBaseDao().update(modelObj);
		if (dispatchCoreService != null) {
			dispatchCoreService.update2Recover(modelObj);
		}
	}

	@Override
	public void flushHibernateSession() throws Exception {
		getBaseDao().flushHibernateSession();
	}

	@Override
	public void clearHibernateSession() throws Exception {
		getBaseDao().clearHibernateSession();
	}

	/** An id with no model is passed over. */
	@Override
	public void delete(String id) throws Exception {
		IBaseModel model = findByPrimaryKey(id, null, true);
		if (model != null) {
			delete(model);
		}
	}

	@Override
	public void delete(String[] ids) throws Exception {
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			delete(id);
		}
	}

	@Override
	public IBaseModel findByPrimaryKey(String id) throws Exception {
		return getBaseDao().findByPrimaryKey(id);
	}

	@Override
	public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy)
			throws Exception {
		return getBaseDao().findByPrimaryKey(id, modelInfo, noLazy);
	}

	@Override
	public List findByPrimaryKeys(String[] ids) throws Exception {
		return getBaseDao().findByPrimaryKeys(ids);
	}

	@Override
	public List findList(HQLInfo hqlInfo) throws Exception {
		return getBaseDao().findList(hqlInfo);
	}

	@Override
	public List findList(String whereBlock, String orderBy) throws Exception {
		return getBaseDao().findList(whereBlock, orderBy);
	}

	@Override
	public List findValue(HQLInfo hqlInfo) throws Exception {
		return getBaseDao().findValue(hqlInfo);
	}

	@Override
	public List findValue(String selectBlock, String whereBlock, String orderBy)
			throws Exception {
		return getBaseDao().findValue(selectBlock, whereBlock, orderBy);
	}

	@Override
	public Object findFirstOne(HQLInfo hqlInfo) throws Exception {
		return getBaseDao().findFirstOne(hqlInfo);
	}

	@Override
	public Object findFirstOne(String whereBlock, String orderBy) throws Exception {
		return getBaseDao().findFirstOne(whereBlock, orderBy);
	}

	@Override
	public Page findPage(HQLInfo hqlInfo) throws Exception {
		return getBaseDao().findPage(hqlInfo);
	}

	@Override
	public Page findPage(String whereBlock, String orderBy, int pageno, int rowsize)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setOrderBy(orderBy);
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		return findPage(hqlInfo);
	}

	/** A new model of the service's class, null when the class cannot be made. */
	@Override
	public IBaseModel initModelSetting(RequestContext requestContext) throws Exception {
		String modelName = getModelName();
		if (modelName == null) {
			return null;
		}
		try {
			return (IBaseModel) Class.forName(modelName, true, getClass().getClassLoader())
					.newInstance();
		} catch (ReflectiveOperationException e) {
			logger.debug("no new model of " + modelName, e);
			return null;
		}
	}

	/**
	 * The form of a new model (without the mechanism services, which have nothing of a new model
	 * yet); the form comes back as given when there is no new model.
	 */
	@Override
	public IExtendForm initFormSetting(IExtendForm form, RequestContext requestContext)
			throws Exception {
		IBaseModel model = initModelSetting(requestContext);
		if (model == null) {
			return form;
		}
		return convertBizModelToForm(form, model, newConvertorContext(requestContext));
	}

	/** The mechanism services then copy their parts of the form. */
	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		model = convertBizFormToModel(form, model, newConvertorContext(requestContext));
		if (dispatchCoreService != null && model != null) {
			dispatchCoreService.convertFormToModel(form, model, requestContext);
		}
		return model;
	}

	/** The mechanism services then fill their parts of the form. */
	@Override
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		form = convertBizModelToForm(form, model, newConvertorContext(requestContext));
		if (dispatchCoreService != null && model != null) {
			dispatchCoreService.convertModelToForm(form, model, requestContext);
		}
		return form;
	}

	@Override
	public IExtendForm cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		form = convertBizModelToForm(form, model, newConvertorContext(requestContext));
		if (form == null) {
			return null;
		}
		form.setFdId(IDGenerator.generateID());
		if (dispatchCoreService != null) {
			dispatchCoreService.cloneModelToForm(form, model, requestContext);
		}
		return form;
	}

	/**
	 * A form of a list or property of the form being converted (the list and property convertors):
	 * this service's biz conversion in the same run, without the mechanism services.
	 */
	public IBaseModel convertDetailFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		return convertBizFormToModel(form, model, context);
	}

	/** As convertDetailFormToModel, for a model of a list or property of the model being converted. */
	public IExtendForm convertDetailModelToForm(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		return convertBizModelToForm(form, model, context);
	}

	private ConvertorContext newConvertorContext(RequestContext requestContext) {
		ConvertorContext context = new ConvertorContext();
		context.setBaseService(this);
		context.setObjMap(new HashMap());
		context.setRequestContext(requestContext);
		return context;
	}

	/**
	 * Copies the form onto the model. With no model given, the saved model of the form's id is
	 * used, else a new one of the form's model class with that id. A form converted before in the
	 * same run gives the model it gave then.
	 */
	protected IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		if (form == null) {
			return null;
		}
		String sPropertyName = null;
		try {
			TimeCounter.logCurrentTime("service-convertFormToModel", true, form.getClass());
			Map objMap = context.getObjMap();
			if (objMap.containsKey(form)) {
				return (IBaseModel) objMap.get(form);
			}
			if (model == null) {
				String id = form.getFdId();
				if (id != null && id.length() > 0) {
					model = getBaseDao().findByPrimaryKey(id, form.getModelClass(), true);
				}
				if (model == null) {
					model = (IBaseModel) form.getModelClass().newInstance();
					if (id != null && id.length() > 0) {
						model.setFdId(id);
					}
				}
			}
			form.setFdId(model.getFdId());

			ConvertorContext convertorContext = new ConvertorContext(context);
			convertorContext.setSObject(form);
			convertorContext.setTObject(model);
			UserOperConvertHelper.createOper(convertorContext, model, form);
			objMap.put(form, model);

			FormToModelPropertyMap toModelMap = form.getToModelPropertyMap();
			Map propertyMap = toModelMap == null ? new HashMap() : toModelMap.getPropertyMap();
			List propertyList = toModelMap == null ? new java.util.ArrayList()
					: toModelMap.getPropertyList();
			for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(form)) {
				sPropertyName = descriptor.getName();
				if (propertyMap.containsKey(sPropertyName) || !isCopiable(form, model, sPropertyName)) {
					continue;
				}
				convertorContext.setSPropertyName(sPropertyName);
				new FormConvertor_Common(sPropertyName).excute(convertorContext);
			}
			for (Object name : propertyList) {
				sPropertyName = (String) name;
				Object info = propertyMap.get(sPropertyName);
				if (info == null) {
					continue;
				}
				IFormToModelConvertor convertor = info instanceof IFormToModelConvertor
						? (IFormToModelConvertor) info
						: new FormConvertor_Common((String) info);
				convertorContext.setSPropertyName(sPropertyName);
				IUserOper logOper = convertorContext.getLogOper();
				String logType = convertorContext.getLogType();
				convertor.excute(convertorContext);
				convertorContext.setLogOper(logOper);
				convertorContext.setLogType(logType);
			}
			TimeCounter.logCurrentTime("service-convertFormToModel", false, form.getClass());
			return model;
		} catch (Exception e) {
			logger.error("cannot convert form property " + sPropertyName, e);
			if (sPropertyName == null) {
				throw new FormModelConvertException(e);
			}
			throw new FormModelConvertException(sPropertyName, e);
		}
	}

	/**
	 * Copies the model onto the form (a new one of the model's form class when none is given). A
	 * model converted before in the same run gives the form it gave then.
	 */
	protected IExtendForm convertBizModelToForm(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		if (model == null) {
			return form;
		}
		String sPropertyName = null;
		try {
			TimeCounter.logCurrentTime("service-convertModelToForm", true, model.getClass());
			Map objMap = context.getObjMap();
			if (objMap.containsKey(model)) {
				return (IExtendForm) objMap.get(model);
			}
			if (form == null) {
				form = (IExtendForm) model.getFormClass().newInstance();
			}
			ConvertorContext convertorContext = new ConvertorContext(context);
			convertorContext.setSObject(model);
			convertorContext.setTObject(form);
			objMap.put(model, form);

			ModelToFormPropertyMap toFormMap = model.getToFormPropertyMap();
			Map propertyMap = toFormMap == null ? new HashMap() : toFormMap.getPropertyMap();
			List propertyList = toFormMap == null ? new java.util.ArrayList()
					: toFormMap.getPropertyList();
			for (PropertyDescriptor descriptor : PropertyUtils.getPropertyDescriptors(model)) {
				sPropertyName = descriptor.getName();
				if (propertyMap.containsKey(sPropertyName) || !isCopiable(model, form, sPropertyName)) {
					continue;
				}
				convertorContext.setSPropertyName(sPropertyName);
				new ModelConvertor_Common(sPropertyName).excute(convertorContext);
			}
			for (Object name : propertyList) {
				sPropertyName = (String) name;
				Object info = propertyMap.get(sPropertyName);
				if (info == null) {
					continue;
				}
				IModelToFormConvertor convertor = info instanceof IModelToFormConvertor
						? (IModelToFormConvertor) info
						: new ModelConvertor_Common((String) info);
				convertorContext.setSPropertyName(sPropertyName);
				convertor.excute(convertorContext);
			}
			TimeCounter.logCurrentTime("service-convertModelToForm", false, model.getClass());
			return form;
		} catch (Exception e) {
			logger.error("cannot convert model property " + sPropertyName, e);
			if (sPropertyName == null) {
				throw new FormModelConvertException(e);
			}
			throw new FormModelConvertException(sPropertyName, e);
		}
	}

	/** whether the source can read the property and the target write it */
	private static boolean isCopiable(Object source, Object target, String propertyName) {
		try {
			return PropertyUtils.isReadable(source, propertyName)
					&& PropertyUtils.isWriteable(target, propertyName);
		} catch (Exception e) {
			return false;
		}
	}
}
