/*
 * Persists SysSmsSorts records through BaseDaoImp, overriding add so the creator and creation time
 * are set on each new record before the inherited add runs.
 */
package com.selnotix.kmss.sys.sms.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.sms.dao.ISysSmsSortsDao;
import com.selnotix.kmss.sys.sms.model.SysSmsSorts;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysSmsSortsDaoImp extends BaseDaoImp implements
		ISysSmsSortsDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysSmsSorts sysSmsSorts = (SysSmsSorts) modelObj;
		// Both stamps overwrite any values already on the model.
		sysSmsSorts.setFdCreator(UserUtil.getUser());
		sysSmsSorts.setDocCreateTime(new Date());
		return super.add(sysSmsSorts);
	}

}
