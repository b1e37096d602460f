/*
 * Adds a face verification log through the base DAO. If the log has no docCreateTime, it sets it
 * to the current time first; a time already set is kept.
 */
package com.selnotix.kmss.elec.core.authentication.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.elec.core.authentication.dao.IElecCoreFaceVerifyLogDao;
import com.selnotix.kmss.elec.core.authentication.model.ElecCoreFaceVerifyLog;

import java.util.Date;

public class ElecCoreFaceVerifyLogDaoImpl extends BaseDaoImp
		implements IElecCoreFaceVerifyLogDao {
	
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// Callers must pass an ElecCoreFaceVerifyLog; any other model type throws
		// ClassCastException.
		ElecCoreFaceVerifyLog elecCoreFaceVerifyLog = (ElecCoreFaceVerifyLog) modelObj;
		if(elecCoreFaceVerifyLog.getDocCreateTime() == null) {
			elecCoreFaceVerifyLog.setDocCreateTime(new Date());
		}
		return super.add(elecCoreFaceVerifyLog);
	}
	
}
