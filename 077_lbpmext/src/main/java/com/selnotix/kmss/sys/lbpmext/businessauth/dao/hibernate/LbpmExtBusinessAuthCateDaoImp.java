/*
 * Stores LbpmExtBusinessAuthCate records through BaseDaoImp after filling in audit fields. On add
 * it sets the creation time and creator, and on update the alteror and alter time, all from the
 * current user and clock.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmext.businessauth.dao.ILbpmExtBusinessAuthCateDao;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthCate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmExtBusinessAuthCateDaoImp extends BaseDaoImp implements
		ILbpmExtBusinessAuthCateDao {
	/**
	 * The cast is unchecked, so any other model type throws ClassCastException before anything is
	 * stored.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmExtBusinessAuthCate authCate = (LbpmExtBusinessAuthCate) modelObj;
		authCate.setFdCreateTime(new Date());
		authCate.setFdCreator(UserUtil.getUser());
		return super.add(modelObj);
	}

	/**
	 * Only the alteror and alter time are set here; the creator fields written by add are not
	 * touched.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmExtBusinessAuthCate authCate = (LbpmExtBusinessAuthCate) modelObj;
		authCate.setFdAlteror(UserUtil.getUser());
		authCate.setFdAlterTime(new Date());
		super.update(modelObj);
	}

}
