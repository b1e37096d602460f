/*
 * Adds area categories, stamping create time and creator before delegating to the base DAO.
 */
package com.selnotix.kmss.sys.authorization.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthCategoryDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 场所类型 DAO
 */
public class SysAuthCategoryDaoImp extends BaseDaoImp
		implements ISysAuthCategoryDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysAuthCategory sysAuthCategory = (SysAuthCategory) modelObj;
		// 添加,设置创建时间
		sysAuthCategory.setDocCreateTime(new Date());

		// 添加,设置创建者
		sysAuthCategory.setDocCreator(UserUtil.getUser());
		return super.add(modelObj);

	}
}
