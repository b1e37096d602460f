/*
 * Counts the share records for a document with a count query over KmsShareMain, filtered by model
 * id and by model name when each is given.
 */
package com.selnotix.kmss.kms.common.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.dao.IKmsShareMainDao;
import com.selnotix.kmss.util.StringUtil;

public class KmsShareMainDaoImp extends BaseDaoImp implements IKmsShareMainDao {

	private HQLInfo buildHQLInfo(String fdModelId, String fdModelName) {
		HQLInfo hqlInfo = new HQLInfo();
		// "1=1" lets each filter be appended with " and". If both arguments are null or empty, the
		// count covers every share record.
		String whereBlock = "1=1";
		if (StringUtil.isNotNull(fdModelId)) {
			whereBlock += " and kmsShareMain.fdModelId=:fdModelId";
			hqlInfo.setParameter("fdModelId", fdModelId);
		}
		if (StringUtil.isNotNull(fdModelName)) {
			whereBlock += " and kmsShareMain.fdModelName=:fdModelName";
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		hqlInfo.setWhereBlock(whereBlock);
		return hqlInfo;
	}

	@Override
	public Object getShareAmount(String fdModelId, String fdModelName)
			throws Exception {
		HQLInfo hqlInfo = buildHQLInfo(fdModelId, fdModelName);
		hqlInfo.setSelectBlock(" count(*) ");
		// A count query returns a single row, so element 0 holds the total.
		return findValue(hqlInfo).get(0);
	}
}
