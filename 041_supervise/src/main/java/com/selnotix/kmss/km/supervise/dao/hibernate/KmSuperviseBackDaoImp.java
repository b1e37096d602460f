/*
 * Saves KmSuperviseBack records through the inherited base add. Before saving, it fills in a
 * missing creator with the current user and a missing creation time with the present moment.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseBackDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseBackDaoImp extends BaseDaoImp implements IKmSuperviseBackDao
{
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseBack kmSuperviseBack=(KmSuperviseBack)modelObj;
			
		// Only null fields are filled, so a creator or time set by the caller is kept as given.
		if(kmSuperviseBack.getDocCreator()==null){
			kmSuperviseBack.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseBack.getDocCreateTime()==null){
			kmSuperviseBack.setDocCreateTime(new Date());
		}
		
		return super.add(kmSuperviseBack);
	}
}
