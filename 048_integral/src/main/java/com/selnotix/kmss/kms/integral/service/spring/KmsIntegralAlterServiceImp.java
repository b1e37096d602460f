/*
 * Stamps new change records with the creation time and current user before the base save, lists
 * the records whose fdStatus is still 0, and marks a record done by setting its status to true and
 * saving it.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralAlter;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralAlterService;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

public class KmsIntegralAlterServiceImp extends BaseServiceImp implements
		IKmsIntegralAlterService {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsIntegralAlter kmsIntegralAlter = (KmsIntegralAlter) modelObj;
		// Time and creator are set before super.add so that they are saved with the record.
		kmsIntegralAlter.setFdCreateTime(new Date());
		kmsIntegralAlter.setFdCreate(UserUtil.getUser());
		return super.add(modelObj);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<KmsIntegralAlter> findUneffectAlter() throws Exception {
		return findList("fdStatus=0", "");
	}

	@Override
	public void updateStatus(KmsIntegralAlter modelObj) throws Exception {
		modelObj.setFdStatus(true);
		update(modelObj);
	}

}
