/*
 * Category DAO built on the simple-category DAO. Its only override is add, which sets the creator
 * to the current user and the creation time to now when either is null, then calls the parent
 * insert.
 */
package com.selnotix.kmss.kms.category.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.category.dao.IKmsCategoryMainDao;
import com.selnotix.kmss.kms.category.model.KmsCategoryMain;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsCategoryMainDaoImp extends SysSimpleCategoryDaoImp implements IKmsCategoryMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsCategoryMain kmsCategoryMain = (KmsCategoryMain) modelObj;
		if (kmsCategoryMain.getDocCreator() == null) {
			kmsCategoryMain.setDocCreator(UserUtil.getUser());
		}
		if (kmsCategoryMain.getDocCreateTime() == null) {
			kmsCategoryMain.setDocCreateTime(new Date());
		}
		return super.add(kmsCategoryMain);
	}

}
