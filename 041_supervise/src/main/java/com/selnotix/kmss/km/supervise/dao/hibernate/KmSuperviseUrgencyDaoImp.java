/*
 * Saves KmSuperviseUrgency records through the inherited base add. Before saving, it defaults a
 * null creator to the current user and a null creation time to the present moment.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseUrgencyDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseUrgencyDaoImp extends BaseDaoImp implements IKmSuperviseUrgencyDao{
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseUrgency kmSuperviseUrgency=(KmSuperviseUrgency)modelObj;
		
		// Only null fields receive defaults, so a creator or time set by the caller is kept.
		if(kmSuperviseUrgency.getDocCreator()==null){
			kmSuperviseUrgency.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseUrgency.getDocCreateTime()==null){
			kmSuperviseUrgency.setDocCreateTime(new Date());
		}
		
		return super.add(modelObj);
	}
}
