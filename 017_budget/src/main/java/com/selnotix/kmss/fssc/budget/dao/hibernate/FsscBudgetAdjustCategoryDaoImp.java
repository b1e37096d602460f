/*
 * Saves a budget adjustment category through the simple-category DAO, first filling in a creator
 * and creation time when they are missing.
 */
package com.selnotix.kmss.fssc.budget.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.budget.dao.IFsscBudgetAdjustCategoryDao;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetAdjustCategory;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 预算调整单类别 数据访问接口实现
 *
 */
public class FsscBudgetAdjustCategoryDaoImp extends SysSimpleCategoryDaoImp implements IFsscBudgetAdjustCategoryDao{

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Any other model type fails here with a ClassCastException before anything is saved.
		FsscBudgetAdjustCategory fsscBudgetAdjustCategory = (FsscBudgetAdjustCategory) modelObj;
		// Only null fields are filled, so a creator or time the caller set is kept.
		if (fsscBudgetAdjustCategory.getDocCreator() == null) {
			fsscBudgetAdjustCategory.setDocCreator(UserUtil.getUser());
		}
		if (fsscBudgetAdjustCategory.getDocCreateTime() == null) {
			fsscBudgetAdjustCategory.setDocCreateTime(new Date());
		}
		// The superclass add does the save once both fields are filled.
		return super.add(fsscBudgetAdjustCategory);
	}
}
