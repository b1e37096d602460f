/*
 * SysTab category DAO that stamps the current user and time as alteror on every update, then lets
 * BaseCategoryDaoImp fill the remaining empty fields.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.person.dao.ISysPersonSysTabCategoryDao;
import com.selnotix.kmss.sys.person.model.SysPersonSysTabCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysPersonSysTabCategoryDaoImp extends BaseCategoryDaoImp implements ISysPersonSysTabCategoryDao {

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Unlike in the base class, alter fields are overwritten here rather than filled only when
		// null. Any other model type fails this cast.
		SysPersonSysTabCategory sysTab = (SysPersonSysTabCategory) modelObj;
		sysTab.setDocAlteror(UserUtil.getUser());
		sysTab.setDocAlterTime(new Date());
		super.update(modelObj);
	}

}
