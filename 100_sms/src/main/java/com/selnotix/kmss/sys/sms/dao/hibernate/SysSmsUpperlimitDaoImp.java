/*
 * Persists SysSmsUpperlimit records through BaseDaoImp, overriding add to stamp creator and
 * creation time before delegating to the inherited add.
 */
package com.selnotix.kmss.sys.sms.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.sms.dao.ISysSmsUpperlimitDao;
import com.selnotix.kmss.sys.sms.model.SysSmsUpperlimit;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysSmsUpperlimitDaoImp extends BaseDaoImp implements
		ISysSmsUpperlimitDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast fails with ClassCastException for any other model type, before either stamp is
		// set.
		SysSmsUpperlimit sysSmsUpperlimit = (SysSmsUpperlimit) modelObj;
		sysSmsUpperlimit.setFdCreator(UserUtil.getUser());
		sysSmsUpperlimit.setDocCreateTime(new Date());
		// Returns whatever the inherited add returns, unchanged.
		return super.add(sysSmsUpperlimit);
	}
}
