/*
 * Saves KmSuperviseMainStop records through the inherited base add. Before saving, it defaults a
 * null creator to the current user and a null creation time to the present moment.
 */
package com.selnotix.kmss.km.supervise.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.dao.IKmSuperviseMainStopDao;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainStop;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmSuperviseMainStopDaoImp extends BaseDaoImp implements IKmSuperviseMainStopDao {
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSuperviseMainStop kmSuperviseMainStop=(KmSuperviseMainStop)modelObj;
		
		// Only null fields are filled, so explicit values from the caller are preserved.
		if(kmSuperviseMainStop.getDocCreator()==null){
			kmSuperviseMainStop.setDocCreator(UserUtil.getUser());
		}
		if(kmSuperviseMainStop.getDocCreateTime()==null){
			kmSuperviseMainStop.setDocCreateTime(new Date());
		}
		
		return super.add(modelObj);
	}

}
