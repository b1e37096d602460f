/*
 * Removes every module-month record for one month value with a single bulk HQL delete.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralModuleMonth;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralModuleMonthService;

public class KmsIntegralModuleMonthServiceImp extends BaseServiceImp implements
		IKmsIntegralModuleMonthService {

	@Override
	public void delete(Long yearAndMonth) {
		// The bulk delete runs directly against the database without loading the entities first.
		this.getBaseDao()
				.getHibernateSession()
				.createQuery(
						"delete from " + KmsIntegralModuleMonth.class.getName()
								+ " where fdMonth=" + yearAndMonth)
				.executeUpdate();
	}

}
