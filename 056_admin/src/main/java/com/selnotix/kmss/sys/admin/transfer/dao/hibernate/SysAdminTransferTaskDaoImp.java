/*
 * Hibernate DAO for transfer tasks whose add fills in a missing creation time.
 */
package com.selnotix.kmss.sys.admin.transfer.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.admin.transfer.dao.ISysAdminTransferTaskDao;
import com.selnotix.kmss.sys.admin.transfer.model.SysAdminTransferTask;

import java.util.Date;

public class SysAdminTransferTaskDaoImp extends BaseDaoImp implements
		ISysAdminTransferTaskDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysAdminTransferTask sysAdminTransferTask = (SysAdminTransferTask)modelObj;
		// An existing creation time is left alone; a null one is set to now before delegating to
		// the base add.
		if(sysAdminTransferTask.getDocCreateTime() == null){
			sysAdminTransferTask.setDocCreateTime(new Date());
		}
		
		return super.add(modelObj);
	}
}
