/*
 * Hibernate DAO for saved searches. On insert it stamps the creator and creation time before
 * delegating to the base add. It also exposes the inherited query builder through the interface.
 */
package com.selnotix.kmss.sys.search.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.search.dao.ISysSearchMainDao;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import org.hibernate.query.Query;

public class SysSearchMainDaoImp extends BaseDaoImp implements
		ISysSearchMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast assumes only SysSearchMain instances reach this DAO; any other model throws
		// ClassCastException.
		SysSearchMain searchMain = (SysSearchMain)modelObj;
		searchMain.setFdCreator(UserUtil.getUser());
		// This overwrites any creation time already on the object, including the one the model
		// sets when it is built.
		searchMain.setFdCreateTime(new Date());
		return super.add(modelObj);
	}
	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		return super.createHbmQuery(hqlInfo);
	}  
}
