/*
 * Tree DAO base whose add stamps the creation time and, if none is set, the current user as
 * creator, then delegates to BaseTreeDaoImp.
 */
package com.selnotix.kmss.sys.category.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysCategoryBaseDaoImp extends BaseTreeDaoImp {


	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Models passed to add must implement IBaseCreateInfoModel, or this cast throws.
		IBaseCreateInfoModel infoModel = (IBaseCreateInfoModel) modelObj;
		// Always overwritten, even if the caller set a time.
		infoModel.setDocCreateTime(new Date());
		if (infoModel.getDocCreator() == null) {
			infoModel.setDocCreator(UserUtil.getUser());
		}
		return super.add(modelObj);
	}

}
