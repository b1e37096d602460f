package com.selnotix.kmss.common.service;

import java.util.List;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.sunbor.web.tag.Page;

/**
 * The service of one model class: reads and writes through its DAO, and converts between the
 * model and its form.
 */
public interface IBaseService {

	public IBaseDao getBaseDao();

	public String getModelName();

	public String add(IBaseModel modelObj) throws Exception;

	/** Converts the form to a new model and saves it; returns the id. */
	public String add(IExtendForm form, RequestContext requestContext) throws Exception;

	public void update(IBaseModel modelObj) throws Exception;

	/** Converts the form onto its saved model and updates it. */
	public void update(IExtendForm form, RequestContext requestContext) throws Exception;

	public void delete(IBaseModel modelObj) throws Exception;

	public void delete(String id) throws Exception;

	public void delete(String[] ids) throws Exception;

	/** Deletes the model for good, also when the recycle bin would keep it. */
	public void deleteHard(IBaseModel modelObj) throws Exception;

	/** Restores the model from the recycle bin. */
	public void update2Recover(IBaseModel modelObj) throws Exception;

	public void flushHibernateSession() throws Exception;

	public void clearHibernateSession() throws Exception;

	public IBaseModel findByPrimaryKey(String id) throws Exception;

	public IBaseModel findByPrimaryKey(String id, Object modelInfo, boolean noLazy)
			throws Exception;

	public List findByPrimaryKeys(String[] ids) throws Exception;

	public List findList(HQLInfo hqlInfo) throws Exception;

	public List findList(String whereBlock, String orderBy) throws Exception;

	public List findValue(HQLInfo hqlInfo) throws Exception;

	public List findValue(String selectBlock, String whereBlock, String orderBy)
			throws Exception;

	public Object findFirstOne(HQLInfo hqlInfo) throws Exception;

	public Object findFirstOne(String whereBlock, String orderBy) throws Exception;

	public Page findPage(HQLInfo hqlInfo) throws Exception;

	public Page findPage(String whereBlock, String orderBy, int pageno, int rowsize)
			throws Exception;

	/**
	 * Copies the form onto the model (a new one, or the saved one of the form's id, when model
	 * is null) and returns the model.
	 */
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	/**
	 * Copies the model onto the form (a new one of the model's form class when form is null) and
	 * returns the form.
	 */
	public IExtendForm convertModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	/**
	 * The form of a copy of the model: its values under a new id, with the mechanisms' parts of
	 * a copy.
	 */
	public IExtendForm cloneModelToForm(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception;

	/** The form of a new model, with its initial values. */
	public IExtendForm initFormSetting(IExtendForm form, RequestContext requestContext)
			throws Exception;

	/** A new model with its initial values. */
	public IBaseModel initModelSetting(RequestContext requestContext) throws Exception;
}
