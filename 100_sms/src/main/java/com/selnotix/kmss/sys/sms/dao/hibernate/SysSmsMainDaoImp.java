/*
 * Persists SysSmsMain records through BaseDaoImp, overriding add so each new record gets its
 * creator and creation time before the inherited save runs.
 */
package com.selnotix.kmss.sys.sms.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.sms.dao.ISysSmsMainDao;
import com.selnotix.kmss.sys.sms.model.SysSmsMain;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysSmsMainDaoImp extends BaseDaoImp implements ISysSmsMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Any model that is not a SysSmsMain fails here with ClassCastException before anything is
		// saved.
		SysSmsMain sysSmsMain = (SysSmsMain) modelObj;
		sysSmsMain.setFdCreator(UserUtil.getUser());
		sysSmsMain.setDocCreateTime(new Date());
		return super.add(sysSmsMain);
	}
}
