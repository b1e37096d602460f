/*
 * Favorite category DAO built on the create-info base. It overrides only update, completing
 * creation data before saving.
 */
package com.selnotix.kmss.sys.person.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.person.dao.ISysPersonFavoriteCategoryDao;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * Dao接口实现
 *
 */
public class SysPersonFavoriteCategoryDaoImp extends BaseCreateInfoDaoImp implements
		ISysPersonFavoriteCategoryDao {

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Any model that is not an IBaseCreateInfoModel fails this cast with ClassCastException.
		// Existing values stay untouched, so only records saved without them receive the current
		// time and user.
		IBaseCreateInfoModel createInfoModel = (IBaseCreateInfoModel) modelObj;
		// 修改个人自定义分类时，补全为空的创建时间和创建者
		if (createInfoModel.getDocCreateTime() == null) {
			createInfoModel.setDocCreateTime(new Date());
		}
		if (createInfoModel.getDocCreator() == null) {
			createInfoModel.setDocCreator(UserUtil.getUser());
		}
		super.update(modelObj);
	}

}
