/*
 * Stamps audit fields on property categories before the inherited simple-category DAO saves them.
 * Adding a category sets its creator, alteror, create time and alter time. Updating a category
 * refreshes only the alteror and alter time.
 */
package com.selnotix.kmss.sys.property.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.property.dao.ISysPropertyCategoryDao;
import com.selnotix.kmss.sys.property.model.SysPropertyCategory;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysPropertyCategoryDaoImp extends SysSimpleCategoryDaoImp
		implements ISysPropertyCategoryDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysPropertyCategory category = (SysPropertyCategory) modelObj;
		// Unlike the define and template DAOs, these fields are always overwritten here, even when
		// the caller already set them.
		category.setDocCreateTime(new Date());
		category.setDocCreator(UserUtil.getUser());
		category.setDocAlteror(UserUtil.getUser());
		category.setDocAlterTime(new Date());
		return super.add(category);
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysPropertyCategory category = (SysPropertyCategory) modelObj;
		// The creator and create time are left as they are, so only the last change is recorded.
		category.setDocAlteror(UserUtil.getUser());
		category.setDocAlterTime(new Date());
		super.update(category);
	}
	
}
