/*
 * Hibernate DAO for transfer modules that stamps a creation time on insert.
 */
package com.selnotix.kmss.sys.admin.transfer.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.admin.transfer.dao.ISysAdminTransferModuleDao;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferModule;

import java.util.Date;

public class SysAdminTransferModuleDaoImp extends BaseDaoImp implements
		ISysAdminTransferModuleDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysAdminTransferModule sysAdminTransferModule = (SysAdminTransferModule)modelObj;
		// A creation time already set by the caller is kept; only a missing one becomes the
		// current time before the base insert.
		if(sysAdminTransferModule.getDocCreateTime() == null){
			sysAdminTransferModule.setDocCreateTime(new Date());
		}
		
		return super.add(modelObj);
	}
}
