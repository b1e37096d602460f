/*
 * Fills in the creator and creation time on a KmCollaborateMain just before the base DAO adds it,
 * keeping any value the caller already set.
 */
package com.selnotix.kmss.km.collaborate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.collaborate.dao.IKmCollaborateMainDao;
import com.selnotix.kmss.km.collaborate.model.KmCollaborateMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmCollaborateMainDaoImp extends BaseDaoImp implements
		IKmCollaborateMainDao {

	/**
	 * The cast means a model that is not a KmCollaborateMain fails with ClassCastException before
	 * anything is stored.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		//创建时若未设置创建者和创建时间，则手动设置
		KmCollaborateMain createInfoModel = (KmCollaborateMain) modelObj;
		// Only a null creator is replaced, using the current user from UserUtil.
		if (createInfoModel.getDocCreator() == null) {
			createInfoModel.setDocCreator(UserUtil.getUser());
		}
		// A missing creation time defaults to the moment add is called.
		if (createInfoModel.getDocCreateTime() == null) {
			createInfoModel.setDocCreateTime(new Date());
		}
		return super.add(createInfoModel);
	}

}
