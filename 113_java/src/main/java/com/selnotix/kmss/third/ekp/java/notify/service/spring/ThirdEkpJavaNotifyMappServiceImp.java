/*
 * Finds to-do mappings by notify id through the generic HQL list query and asks the DAO to clean
 * finished mappings with a fixed age of 30.
 */
package com.selnotix.kmss.third.ekp.java.notify.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.third.ekp.java.notify.dao.IThirdEkpJavaNotifyMappDao;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyMapp;
import com.selnotix.kmss.third.ekp.java.notify.service.IThirdEkpJavaNotifyMappService;

import java.util.List;

public class ThirdEkpJavaNotifyMappServiceImp extends ExtendDataServiceImp implements IThirdEkpJavaNotifyMappService {

	@Override
	public ThirdEkpJavaNotifyMapp findByNotifyId(String notifyId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("thirdEkpJavaNotifyMapp.fdNotifyId=:fdNotifyId");
		hqlInfo.setParameter("fdNotifyId", notifyId);
		// Fetches every match, not one row; duplicates are not rejected.
		List list = findList(hqlInfo);
		// Empty gives null and duplicates give the first row the query returns, so callers must
		// handle null.
		return list.isEmpty() ? null : (ThirdEkpJavaNotifyMapp) list.get(0);
	}

	@Override
	public void cleanFinishedNotifyMapp() throws Exception {
		((IThirdEkpJavaNotifyMappDao) getBaseDao()).cleanFinishedNotifyMapp(30);
	}
}
