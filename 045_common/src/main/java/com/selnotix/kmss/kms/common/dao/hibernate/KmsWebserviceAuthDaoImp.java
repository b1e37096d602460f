/*
 * Looks up the main id of a KmsWebserviceAuth record that matches both a relate id and a model
 * name, and returns null when none matches.
 */
package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.dao.IKmsWebserviceAuthDao;
import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;

/**
 * WebService授权Dao实现
 * 
 */
public class KmsWebserviceAuthDaoImp extends BaseDaoImp implements
		IKmsWebserviceAuthDao {

	@Override
	public String getFdMainIdByRelateIdAndModelName(String relateId,String fdModelName) throws Exception {
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("kmsWebserviceAuth.relateId=:relateId and kmsWebserviceAuth.fdModelName=:fdModelName");
		hql.setParameter("relateId", relateId);
		hql.setParameter("fdModelName", fdModelName);
		// Only the first match is used; other records with the same pair are ignored.
		KmsWebserviceAuth obj = (KmsWebserviceAuth)this.findFirstOne(hql);
		if(obj == null){
			return null;
		}
		return obj.getFdMainId();
	}

}
