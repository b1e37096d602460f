/*
 * Adds a face verification task through the base DAO, setting docCreateTime to now if it is unset.
 * faceVerify's ten-minute reuse query filters on that time.
 */
package com.selnotix.kmss.elec.core.authentication.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.elec.core.authentication.dao.IElecCoreFaceVerifyTaskDao;
import com.selnotix.kmss.elec.core.authentication.model.ElecCoreFaceVerifyTask;

import java.util.Date;

public class ElecCoreFaceVerifyTaskDaoImpl extends BaseDaoImp
		implements IElecCoreFaceVerifyTaskDao {
	
	@Override
    public String add(IBaseModel modelObj) throws Exception {
		// Callers must pass an ElecCoreFaceVerifyTask; any other model type throws
		// ClassCastException.
		ElecCoreFaceVerifyTask elecCoreFaceVerifyTask = (ElecCoreFaceVerifyTask) modelObj;
		if(elecCoreFaceVerifyTask.getDocCreateTime() == null) {
			elecCoreFaceVerifyTask.setDocCreateTime(new Date());
		}
		return super.add(elecCoreFaceVerifyTask);
	}
}
