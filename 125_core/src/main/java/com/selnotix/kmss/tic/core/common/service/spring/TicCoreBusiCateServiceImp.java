/*
 * Implements the business category service on the generic extend-data base, and also acts as the
 * simple-category service so that callers can ask it for a category's descendants. New categories
 * are stamped with their creation time and the current user, and form-to-model conversion defers
 * to the base class. Child lookups match on the parent's id, while descendant lookups use the
 * stored hierarchy id as a prefix.
 */
package com.selnotix.kmss.tic.core.common.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.tic.core.common.model.TicCoreBusiCate;
import com.selnotix.kmss.tic.core.common.service.ITicCoreBusiCateService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class TicCoreBusiCateServiceImp extends ExtendDataServiceImp
		implements
			ITicCoreBusiCateService,
			ISysSimpleCategoryService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof TicCoreBusiCate) {
			TicCoreBusiCate cate = (TicCoreBusiCate) model;
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// Only creation time and creator are preset here, and the creator is whoever UserUtil
		// reports when the form is initialized.
		TicCoreBusiCate ticCoreBusiCate = new TicCoreBusiCate();
		ticCoreBusiCate.setDocCreateTime(new Date());
		ticCoreBusiCate.setDocCreator(UserUtil.getUser());
		return ticCoreBusiCate;
	}

	@Override
	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {
		TicCoreBusiCate ticCoreBusiCate = (TicCoreBusiCate) model;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TicCoreBusiCate> findByFdParent(TicCoreBusiCate fdParent) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("ticCoreBusiCate.fdParent.fdId=:fdId");
		// fdParent must not be null, because its id is read here; the query returns direct
		// children only, not deeper descendants.
		hqlInfo.setParameter("fdId", fdParent.getFdId());
		return findList(hqlInfo);
	}
	@SuppressWarnings("rawtypes")
	@Override
	public List getAllChildCategory(ISysSimpleCategoryModel category)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Descendants share the category's hierarchy id as a prefix, so a trailing % matches the
		// whole subtree; for hierarchy id ab, the pattern ab% matches ab and abc, and the fdId
		// test then drops the category itself.
		hqlInfo.setWhereBlock("fdHierarchyId like :fdHierarchyId and fdId!=:fdId");
		hqlInfo.setParameter("fdHierarchyId", category.getFdHierarchyId()+"%");
		hqlInfo.setParameter("fdId", category.getFdId());
		return findList(hqlInfo);
	}

}
