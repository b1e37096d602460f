/*
 * Looks up role balance factors for persons. findRoleBalance reads the balance of a role linked to
 * one person through SQL and falls back to 1 when there is none. findAllRoleBalance maps every
 * person in every role to that role's balance.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralPersonRole;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRoleService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KmsIntegralPersonRoleServiceImp extends BaseServiceImp implements
		IKmsIntegralPersonRoleService {
	
	/**
	 * Returned when the person belongs to no role.
	 */
	private final static float DEFAULT_BALANCE = 1f; 

	/**
	 * A person may have several role rows; only the first returned balance is used.
	 */
	public float findRoleBalance(String fdId) {
		List<?> list = this.getBaseDao().getHibernateSession().createSQLQuery("select fd_balance from kms_integral_person_role where fd_id in (select fd_person_role_id from kms_integral_person_role_per where fd_person_id=:fdPersonId)").setString("fdPersonId", fdId).list();
		if(list != null && list.size() > 0) {
			return Float.valueOf(list.get(0).toString());
		}
		return DEFAULT_BALANCE;
	}

	public Map<String,Float> findAllRoleBalance() throws Exception {
		List<?> roles = this.findList("", "");
		Map<String,Float> map = new HashMap<String,Float>();
		for(int i = 0;i < roles.size();i++) {
			KmsIntegralPersonRole role = (KmsIntegralPersonRole)roles.get(i);
			List<SysOrgElement> persons = role.getAllPersons();
			for (SysOrgElement person : persons) {
				// A person in several roles keeps the balance of the last role in list order,
				// since later puts overwrite earlier ones.
				map.put(person.getFdId(), role.getFdBalance());
			}
		}
		return map;
	}

}
