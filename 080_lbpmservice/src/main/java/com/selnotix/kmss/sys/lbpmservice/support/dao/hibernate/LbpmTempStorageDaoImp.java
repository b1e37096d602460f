/*
 * Saves temporary storage records through the base DAO, first filling in the owning user from
 * UserUtil.getUser() when the caller left it unset.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmTempStorageDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTempStorage;
import com.selnotix.kmss.util.UserUtil;

/**
 * 临时审批信息存储数据层
 * 
 */
public class LbpmTempStorageDaoImp extends BaseDaoImp implements
		ILbpmTempStorageDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The cast throws ClassCastException for any model that is not an LbpmTempStorage.
		LbpmTempStorage lbpmTempStorage = (LbpmTempStorage) modelObj;

		// Only a null user is replaced, and before super.add, so the saved row carries it.
		if (lbpmTempStorage.getFdUser() == null) {
			lbpmTempStorage.setFdUser(UserUtil.getUser());
		}
		return super.add(modelObj);

	}
}
