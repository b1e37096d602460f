/*
 * SysNav category DAO that stamps the current user and time as alteror on every update, then lets
 * BaseCategoryDaoImp fill the remaining empty fields.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.person.dao.ISysPersonSysNavCategoryDao;
import com.selnotix.kmss.sys.person.model.SysPersonSysNavCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysPersonSysNavCategoryDaoImp extends BaseCategoryDaoImp implements
		ISysPersonSysNavCategoryDao {

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Unlike in the base class, alter fields are overwritten here rather than filled only when
		// null. Any other model type fails this cast.
		SysPersonSysNavCategory sysNav = (SysPersonSysNavCategory) modelObj;
		sysNav.setDocAlteror(UserUtil.getUser());
		sysNav.setDocAlterTime(new Date());
		super.update(modelObj);
	}

}
