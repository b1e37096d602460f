/*
 * Stamps audit fields before tree-DAO persistence: on add, an ISysSimpleCategoryModel gets the
 * current user and time as creator and creation time; on update, a SysSimpleCategoryAuthTmpModel
 * gets the current user and time as alteror. Other models pass to BaseTreeDaoImp untouched.
 */
package com.selnotix.kmss.sys.simplecategory.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 简单分类的Dao：层级由树Dao维护，这里补充创建者、创建时间和修改信息
 */
public class SysSimpleCategoryDaoImp extends BaseTreeDaoImp {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof ISysSimpleCategoryModel) {
			ISysSimpleCategoryModel category = (ISysSimpleCategoryModel) modelObj;
			// Null checks keep a creator or time the caller already set.
			if (category.getDocCreator() == null) {
				category.setDocCreator(UserUtil.getUser());
			}
			if (category.getDocCreateTime() == null) {
				category.setDocCreateTime(new Date());
			}
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof SysSimpleCategoryAuthTmpModel) {
			SysSimpleCategoryAuthTmpModel category = (SysSimpleCategoryAuthTmpModel) modelObj;
			// Unlike add, update overwrites the alteror and time on every call.
			category.setDocAlteror(UserUtil.getUser());
			category.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}
}
