package com.selnotix.kmss.common.dao;

import java.util.Date;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.UserUtil;

/**
 * The DAO of models that record their creator: a new model without creator or creation time
 * gets the current user and the current time.
 */
public class BaseCreateInfoDaoImp extends BaseDaoImp {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		if (modelObj instanceof IBaseCreateInfoModel) {
			IBaseCreateInfoModel model = (IBaseCreateInfoModel) modelObj;
			if (model.getDocCreateTime() == null) {
				model.setDocCreateTime(new Date());
			}
			if (model.getDocCreator() == null) {
				model.setDocCreator(UserUtil.getUser());
			}
		}
		return super.add(modelObj);
	}
}
