/*
 * Business category service that creates new categories stamped with a creation time and creator,
 * and runs HQL child lookups through the inherited findList. findByFdParent matches on the
 * parent's id, while getAllChildCategory matches on a hierarchy-id prefix.
 */
package com.selnotix.kmss.tic.business.connector.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.tic.business.connector.model.TicBusinessCategory;
import com.selnotix.kmss.tic.business.connector.service.ITicBusinessCategoryService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class TicBusinessCategoryServiceImp extends ExtendDataServiceImp
		implements ITicBusinessCategoryService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm mainForm,
			IBaseModel modelObj, ConvertorContext cvtCtx) throws Exception {
		// The base conversion runs first, and its result replaces modelObj, so the caller gets
		// back the object the parent produced.
		modelObj = super.convertBizFormToModel(mainForm, modelObj, cvtCtx);
		if (modelObj instanceof TicBusinessCategory) {
			TicBusinessCategory businessCategory = (TicBusinessCategory) modelObj;

		}
		return modelObj;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		TicBusinessCategory businessCategory = new TicBusinessCategory();
		// The creation time is the current time and the creator comes from UserUtil; all other
		// fields keep their defaults.
		businessCategory.setDocCreateTime(new Date());
		businessCategory.setDocCreator(UserUtil.getUser());
		return businessCategory;
	}

	@Override
	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel mainModel, RequestContext requestContext)
			throws Exception {
		TicBusinessCategory businessCategory = (TicBusinessCategory) mainModel;
	}
	
	@Override
	public List<TicBusinessCategory> findByFdParent(TicBusinessCategory fdParent)
			throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("ticBusinessCategory.fdParent.fdId=:fdId");
		// fdParent must not be null because its id is read here; only rows whose parent id equals
		// it are returned.
		hqlInfo.setParameter("fdId", fdParent.getFdId());
		return findList(hqlInfo);
	}
	
	public List getAllChildCategory(ISysSimpleCategoryModel model)throws Exception{
		HQLInfo hqlInfo=new HQLInfo();
		hqlInfo.setWhereBlock("fdHierarchyId like :fdHierarchyId and fdId!=:fdId");
		// Appending % turns this into a prefix match, so a model with hierarchy id x matches x and
		// xy; the fdId condition then drops the model itself.
		hqlInfo.setParameter("fdHierarchyId", model.getFdHierarchyId()+"%");
		hqlInfo.setParameter("fdId", model.getFdId());
		return findList(hqlInfo);
	}
}
