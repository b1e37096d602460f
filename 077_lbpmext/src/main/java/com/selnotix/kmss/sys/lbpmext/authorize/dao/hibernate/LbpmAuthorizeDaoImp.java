/*
 * Before delegating add to the base DAO, sets the record's creation time to now and its creator to
 * the user returned by UserUtil, overwriting any values the caller set; update overrides only to
 * call the base method unchanged.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmext.authorize.dao.ILbpmAuthorizeDao;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmAuthorizeDaoImp extends BaseDaoImp implements ILbpmAuthorizeDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmAuthorize sysWfAuthorize = (LbpmAuthorize)modelObj;
		sysWfAuthorize.setFdCreateTime(new Date());
		sysWfAuthorize.setFdCreator(UserUtil.getUser());
		return super.add(sysWfAuthorize);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(modelObj);
	}

}
