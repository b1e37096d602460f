/*
 * Persists form templates on top of BaseCoreInnerDaoImp. The add method fills in creation
 * defaults, both add and update pass the model through a filter that only casts it, and delete
 * nulls the history references before the removal. getCoreModels lists the top-level templates
 * attached to a given main document, optionally narrowed to one key.
 */
package com.selnotix.kmss.sys.xform.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateDao;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class SysFormTemplateDaoImp extends BaseCoreInnerDaoImp implements ISysFormTemplateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysFormTemplate model = (SysFormTemplate) modelObj;
		// Only a null creation time or creator is defaulted, to the current time and the current
		// user, so any values the caller supplied are kept.
		if (model.getFdCreateTime() == null) {
			model.setFdCreateTime(new Date());
		}
		if (model.getFdCreator() == null) {
			model.setFdCreator(UserUtil.getUser());
		}
		return super.add(filter(model));
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(filter(modelObj));
	}

	/**
	 * Returns the same object after casting it. Its only effect is a ClassCastException for a
	 * model that is not a SysFormTemplate.
	 */
	private IBaseModel filter(IBaseModel modelObj) {
		SysFormTemplate model = (SysFormTemplate) modelObj;
		return model;
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Nulling the history reference before super.delete means the base delete receives the
		// template with its history collection already cleared.
		if (modelObj instanceof BaseFormTemplate) {
			((BaseFormTemplate) modelObj).setHbmHistries(null);
		}
		if (modelObj instanceof SysFormTemplate) {
			SysFormTemplate formTemplate = (SysFormTemplate) modelObj;
			// When the mode equals 4, each template from getFdSubForms has its history nulled in
			// the same way. A null mode, or a null or empty sub-form list, skips this step.
			if (formTemplate.getFdMode() != null
					&& formTemplate.getFdMode() == 4) {
				if (!ArrayUtil.isEmpty(formTemplate.getFdSubForms())) {
					for (SysFormTemplate subformTemplate : formTemplate.getFdSubForms()) {
						subformTemplate.setHbmHistries(null);
					}
				}
			}
		}
		super.delete(modelObj);
	}

	public List getCoreModels(IBaseModel mainModel, String key)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// The HQL alias is derived from the model's table name. For example, the fdModelName
		// condition becomes alias.fdModelName. The condition that fdParentForm is null keeps only
		// forms that have no parent form.
		String tableName = ModelUtil.getModelTableName(this.getModelName());
		String whereBlock = tableName + ".fdModelName=:fdModelName and "
				+ tableName + ".fdModelId=:fdModelId and " + tableName
				+ ".fdParentForm is null";
		hqlInfo.setParameter("fdModelName", ModelUtil.getModelClassName(mainModel));
		hqlInfo.setParameter("fdModelId", mainModel.getFdId());
		
		// With a null key, the query returns every top-level form for the document. Otherwise the
		// fdKey condition is appended before the where block is set.
		if (key != null) {
			whereBlock = whereBlock + " and " + tableName
					+ ".fdKey=:fdKey";
			hqlInfo.setParameter("fdKey", key);
		}
		hqlInfo.setWhereBlock(whereBlock);
		// The info-level log line runs on every call and prints the whole result list.
		List formList = this.findList(hqlInfo);
		logger.info("sysFormtemplateDaoImp getCoreModels by modelId="+mainModel.getFdId()+", modelName="+this.getModelName()+", formList= "+formList);
		return formList;
	}
}
